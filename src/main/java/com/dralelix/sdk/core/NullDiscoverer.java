/*
 * Discoverer that finds nothing: both discovery methods are empty, and its identifier 0 is the key
 * ModuleRegistry stores it under.
 */
package com.dralelix.sdk.core;

/**
* Discoverer that does not discover anything<br>
*/
class NullDiscoverer extends Discoverer
{
	NullDiscoverer(DiscovererListener listener)
	{
		super(listener);
	}

	@Override
	public Integer getIdentifier()
	{
		return 0;
	}

	@Override
	public DQConnectivityType getDQConnectivityType()
	{
		return null;
	}

	@Override
	public void startDiscovering()
	{

	}

	@Override
	public void stopDiscovering()
	{
		
	}
}
