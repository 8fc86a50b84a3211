package com.selledor.ecodrive.util;

import com.selledor.ecodrive.SessionBean;
import com.selledor.ecodrive.constants.Constants;
import com.selledor.ecodrive.enums.Environments;
import com.selledor.ecodrive.integration.EcoDriveObjBean;

/**
 * classe di utility per le print nel log
 * */
public class Log {
    /**
     * Log levels of the Android system.
     *  Verbose should never be compiled into an application except during development.
     *  Debug logs are compiled in but stripped at runtime.
     *  Error, warning and info logs are always kept.*/
    public static final int VERBOSE = 2;
    /**
     * These values are the same as the android.util.Log priority constants.
     */
    public static final int DEBUG = 3;
    public static final int INFO = 4;
    public static final int WARN = 5;
    public static final int ERROR = 6;
    public static final int ASSERT = 7;

    /**
     * All logging methods have empty bodies, so calls have no effect whatever enableLog returns.
     */
    public static void v(String Tag, String msg){
    }

    public static void d(String Tag, String msg){
    }

    public static void i(String Tag, String msg){
    }

    public static void w(String Tag, String msg){
    }

    public static void e(String Tag, String msg, Exception ex){
    }

    public static void e(String Tag, String msg, Throwable ex){
    }

    public static void e(String Tag, String msg){
    }

    /**
     * Returns false only in super-app mode when the session object's env equals the ENV_PROD
     * ordinal. A missing session object gives true.
     */
    public static boolean enableLog(){
        if(Constants.LAUNCH_SUPER_APP) {
            EcoDriveObjBean ecoDriveObjBean = (EcoDriveObjBean) SessionBean.getInstance().getSession().get("ECO_DRIVE_OBJ");
            if (ecoDriveObjBean != null) {
                if (ecoDriveObjBean.getEnv() == Environments.ENV_PROD.ordinal())
                    return false;
            }
        }
        return true;
    }
}
