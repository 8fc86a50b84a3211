package com.dralelix.sdk.core;

/**
 * Finds DQUnits over one kind of link and reports them to its listener.
 */
public abstract class Discoverer {
    protected DiscovererListener listener;

    public Discoverer(DiscovererListener listener) {
        this.listener = listener;
    }

    /** Key of this discoverer among the registered ones. */
    public abstract Integer getIdentifier();

    public abstract DQConnectivityType getDQConnectivityType();

    public abstract void startDiscovering();

    public abstract void stopDiscovering();
}
