package com.torlelor.uconnectmobile;

/**
 * Flags used to enable or disable features of the project.
 */
public final class FeatureFlags {

    //generic flags

    public static final Boolean disabledFlag = false;
    public static final Boolean enabledFlag = true;
    public static final Boolean defaultFlag = disabledFlag;
}
