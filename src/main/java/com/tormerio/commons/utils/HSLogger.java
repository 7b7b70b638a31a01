/*
 * Each logging method ends in debug, which writes to Log.d only while the flag is set.
 * HSApplication sets the flag from the debuggable flag, and the one-argument d uses the tag
 * "HSLog".
 */
package com.tormerio.commons.utils;

import android.util.Log;

/**
 * Debug log of the libraries; silent unless the app is debuggable.
 */
public class HSLogger {

    private static volatile boolean debugging;

    public static void setDebugging(boolean enabled) {
        debugging = enabled;
    }

    public static boolean isDebugging() {
        return debugging;
    }

    public static void debug(String tag, String message) {
        if (debugging) {
            Log.d(tag, message);
        }
    }

    public static void log(String tag, String message) {
        debug(tag, message);
    }

    public static void d(String tag, String message) {
        debug(tag, message);
    }

    public static void d(String message) {
        debug("HSLog", message);
    }
}
