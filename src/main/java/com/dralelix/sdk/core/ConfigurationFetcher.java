package com.dralelix.sdk.core;

/**
 * Asks the configuration server for a unit's configuration when none is cached. This build has
 * no configuration server (the app caches the configuration itself before discovery), so the
 * request is reported as unsupported to the callback.
 */
class ConfigurationFetcher {
    private final DQUnit unit;
    private final UnitCallback callback;

    ConfigurationFetcher(DQUnit unit, UnitCallback callback) {
        this.unit = unit;
        this.callback = callback;
    }

    void fetch() {
        callback.reportError(unit, new DQError(DQError.E_UNSUPPORTED, "no configuration server for unit " + unit.serial));
    }

    void start() {
        fetch();
    }
}
