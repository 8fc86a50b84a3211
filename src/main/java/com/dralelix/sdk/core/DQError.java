/*
 * An unchecked error holding a numeric code and a description. The two-argument constructor maps
 * the code to fixed text and appends any non-empty detail after ": ". For example, code 1 with "no
 * reply" gives "Timeout: no reply", and code 7 gives "Unknown error".
 */
package com.dralelix.sdk.core;

public class DQError extends Error
{
    public static final int E_GENERIC      = 2147483647;
    public static final int E_TIMEOUT      = 1;
    public static final int E_UNSUPPORTED  = 2;
    public static final int E_NOTENABLED   = 3;

    public int	   code;	// Error code
    public String  description; // Description of the error


    private DQError() {
    }

    public DQError(String errorDescription) {
    }

    /**
     * Passes null detail, so the description is only the text mapped from the code.
     */
    public DQError(int errorCode) {
        this(errorCode, null);
    }

    public DQError(int errorCode, String errorDescription)
    {
        this.code = errorCode;
        switch (code) {
            case E_TIMEOUT:
                description = "Timeout"; //$NON-NLS-1$
                break;

            case E_UNSUPPORTED:
                description = "Unsupported Feature"; //$NON-NLS-1$
                break;

            case E_NOTENABLED:
                description = "Feature not enabled"; //$NON-NLS-1$
                break;

            case E_GENERIC:
                description = "Generic error:"; //$NON-NLS-1$
                break;

            default:
                description = "Unknown error"; //$NON-NLS-1$
                break;
        }

        if (errorDescription != null && errorDescription.length() != 0)
        {
            description += ": " + errorDescription; //$NON-NLS-1$
        }
    }
}
