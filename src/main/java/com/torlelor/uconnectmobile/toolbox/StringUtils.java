package com.torlelor.uconnectmobile.toolbox;

import android.text.TextUtils;

/**
 * Utility class for fast string operations.
 */

public class StringUtils {

    /**
     * A string is considered blank if it is null, the empty string, or contains just the string "null" (case sens.).
     */
    public static boolean isBlank(String s) {
        return nullIfBlank(s) == null;
    }

    /**
     * Returns null for null, empty, or exactly "null" (case-sensitive). Whitespace-only strings
     * are returned unchanged.
     */
    public static String nullIfBlank(String s) {
        if (TextUtils.isEmpty(s) || s.equals("null")) {
            return null;
        } else {
            return s;
        }
    }
}
