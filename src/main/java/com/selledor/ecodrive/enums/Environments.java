/*
 * Maps nine deployment environments to the integer codes 0 through 8 and back, with each code
 * equal to the constant's declaration position.
 */
package com.selledor.ecodrive.enums;

public enum Environments {
    ENV_DEV1(0),
    ENV_DEV2(1),
    ENV_INT1(2),
    ENV_SIT1(3),
    ENV_SIT2(4),
    ENV_SYS1(5),
    ENV_SYS2(6),
    ENV_PREPROD(7),
    ENV_PROD(8);

    /**
     * Holds the code passed to the constructor; the two lookups below use switches instead of
     * reading it.
     */
    private int environment;

    Environments(int environment){
        this.environment = environment;
    }

    /**
     * Returns null for any code outside 0–8, such as -1 or 9, so callers must check before use.
     */
    public static Environments getEnvironment(int envInt){
        switch (envInt){
            case 0: return ENV_DEV1;
            case 1: return ENV_DEV2;
            case 2: return ENV_INT1;
            case 3: return ENV_SIT1;
            case 4: return ENV_SIT2;
            case 5: return ENV_SYS1;
            case 6: return ENV_SYS2;
            case 7: return ENV_PREPROD;
            case 8: return ENV_PROD;
            default: return null;
        }
    }

    public int getEnvironmentInt(){
        switch (this){
            case ENV_DEV1: return 0;
            case ENV_DEV2: return 1;
            case ENV_INT1: return 2;
            case ENV_SIT1: return 3;
            case ENV_SIT2: return 4;
            case ENV_SYS1: return 5;
            case ENV_SYS2: return 6;
            case ENV_PREPROD: return 7;
            case ENV_PROD: return 8;
            default: return -1;
        }
    }
}
