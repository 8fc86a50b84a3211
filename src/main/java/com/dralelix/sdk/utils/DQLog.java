package com.dralelix.sdk.utils;

import android.util.Log;

/**
 * Wraps android.util.Log and delivers a message only when it passes both the level threshold and
 * the category bitmask.
 */
public final class DQLog {

    /**
     * The default equals DQLOG_OFF, so every level-gated call is dropped until setLogLevel lowers
     * it. Only wtf is delivered by default.
     */
    private static int level = Integer.MAX_VALUE;
    /**
     * Bitmask of enabled categories. Only the generic category is on initially.
     */
    private static int enabledCategories = 1; /* Might be needed more than one category enabled at the same time. */

    /**
     * Categories are single bits so they can be OR-ed and masked together. New categories need
     * distinct powers of two.
     */
    public static final int DQLOG_CATEGORY_GENERIC = 1;


    public static final int DQLOG_VERBOSE = Log.VERBOSE;
    public static final int DQLOG_DEBUG = Log.DEBUG;
    public static final int DQLOG_INFO = Log.INFO;
    public static final int DQLOG_WARN = Log.WARN;
    public static final int DQLOG_ERROR = Log.ERROR;
    public static final int DQLOG_ASSERT = Log.ASSERT;

    /**
     * Because the level checks use strict less-than, no level passes this threshold.
     */
    public static final int DQLOG_OFF = Integer.MAX_VALUE;


    /** Enables the category given.*/
    public static void enableCategory(int category) {
        // OR adds the given bits and leaves other enabled categories as they are.
        enabledCategories |= category;
    }

    /** Disables the category given.*/
    public static void disableCategory(int category) {
        // Clears only the given bits. Disabling the generic category silences every overload that
        // takes no category.
        enabledCategories &= ~category;
    }


    /**
     * Sets the Log level threshold.
     * <p>
     * Only Logs with a level strictly greater than this one will be delivered.
     */
    public static void setLogLevel(int level) {
        // The comparison is strict: setLogLevel(DQLOG_INFO) lets w and e through but drops i, d
        // and v. Verbose output needs a value below DQLOG_VERBOSE.
        DQLog.level = level;
    }


    /**
     * Delivers a verbose Log message with the parameters and the format given.
     *
     * @param message Custom Log message to format.
     * @param args    List of arguments to insert in the formatted message.
     * @param TAG     Tag or class from the Log call.
     */
    public static void v(String TAG, String message, Object... args) {
        v(DQLOG_CATEGORY_GENERIC, TAG, message, args);
    }

    /**
     * Delivers a verbose Log message with the parameters and the format given.
     *
     * @param message Custom Log message to format.
     * @param args    List of arguments to insert in the formatted message.
     * @param TAG     Tag or class from the Log call.
     * @param category The category of the Log call. It must be previously enabled.
     */
    public static void v(int category, String TAG, String message, Object... args) {
        // Both checks come before formatting, so suppressed calls never build the message.
        // Placeholders are "{}" as handled by MessageFormatter, not String.format specifiers.
        if (level < DQLOG_VERBOSE && (category & enabledCategories) != 0)
            Log.v(TAG, MessageFormatter.formatArray(message, args).getMessage());
    }

    /**
     * Delivers a debug Log message with the parameters and the format given.
     *
     * @param message Custom Log message to format.
     * @param args    List of arguments to insert in the formatted message.
     * @param TAG     String Tag or class from the Log call.
     */
    public static void d(String TAG, String message, Object... args) {
        d(DQLOG_CATEGORY_GENERIC, TAG, message, args);
    }

    /**
     * Delivers a debug Log message with the parameters and the format given.
     *
     * @param message Custom Log message to format.
     * @param args    List of arguments to insert in the formatted message.
     * @param TAG     String Tag or class from the Log call.
     * @param category The category of the Log call. It must be previously enabled.
     */
    public static void d(int category, String TAG, String message, Object... args) {
        // Delivered only when the threshold is below DQLOG_DEBUG and a category bit matches.
        if (level < DQLOG_DEBUG && (category & enabledCategories) != 0)
            Log.d(TAG, MessageFormatter.formatArray(message, args).getMessage());
    }

    /**
     * Delivers a info Log message with the parameters and the format given.
     *
     * @param message Custom Log message to format.
     * @param args    List of arguments to insert in the formatted message.
     * @param TAG     Tag or class from the Log call.
     */
    public static void i(String TAG, String message, Object... args) {
        i(DQLOG_CATEGORY_GENERIC, TAG, message, args);
    }

    /**
     * Delivers a info Log message with the parameters and the format given.
     *
     * @param message   Custom Log message to format.
     * @param args      List of arguments to insert in the formatted message.
     * @param TAG       Tag or class from the Log call.
     * @param category  The category of the Log call. It must be previously enabled.
     */
    public static void i(int category, String TAG, String message, Object... args) {
        // Delivered only when the threshold is below DQLOG_INFO and a category bit matches.
        if (level < DQLOG_INFO && (category & enabledCategories) != 0)
            Log.i(TAG, MessageFormatter.formatArray(message, args).getMessage());
    }

    /**
     * Delivers a warning Log message with the parameters and the format given.
     *
     * @param message Custom Log message to format.
     * @param args    List of arguments to insert in the formatted message.
     * @param TAG     Tag or class from the Log call.
     */
    public static void w(String TAG, String message, Object... args) {
        w(DQLOG_CATEGORY_GENERIC, TAG, message, args);
    }

    /**
     * Delivers a Warning Log message with the parameters and the format given.
     *
     * @param message   Custom Log message to format.
     * @param args      List of arguments to insert in the formatted message.
     * @param TAG       Tag or class from the Log call.
     * @param category  The category of the Log call. It must be previously enabled.
     */
    public static void w(int category, String TAG, String message, Object... args) {
        // Delivered only when the threshold is below DQLOG_WARN and a category bit matches.
        if (level < DQLOG_WARN && (category & enabledCategories) != 0)
            Log.w(TAG, MessageFormatter.formatArray(message, args).getMessage());
    }

    /**
     * Delivers a Error Log message with the parameters and the format given.
     *
     * @param message Custom Log message to format.
     * @param args    List of arguments to insert in the formatted message.
     * @param TAG     Tag or class from the Log call.
     */
    public static void e(String TAG, String message, Object... args) {
        e(DQLOG_CATEGORY_GENERIC, TAG, message, args);
    }

    /**
     * Delivers a Error Log message with the parameters and the format given.
     *
     * @param message   Custom Log message to format.
     * @param args      List of arguments to insert in the formatted message.
     * @param category  The category of the Log call. It must be previously enabled.
     * @param TAG       Tag or class from the Log call.
     */
    public static void e(int category, String TAG, String message, Object... args) {
        // Error messages still need a threshold below DQLOG_ERROR, so DQLOG_OFF silences them too.
        if (level < DQLOG_ERROR && (category & enabledCategories) != 0)
            Log.e(TAG, MessageFormatter.formatArray(message, args).getMessage());
    }

    /**
     * Delivers a WTF Log message with the parameters and the format given. WTF stands for What a Terrible Failure.
     *
     * @param message Custom Log message to format.
     * @param args    List of arguments to insert in the formatted message.
     * @param TAG     Tag or class from the Log call.
     */
    public static void wtf(String TAG, String message, Object... args) {
        // Ignores both the level and the category mask, so it always reaches Log.wtf.
        Log.wtf(TAG, MessageFormatter.formatArray(message, args).getMessage());
    }
}
