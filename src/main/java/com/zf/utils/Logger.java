/*
 * Thin static wrappers that pass a tag and a message to android.util.Log at debug, info or error
 * level.
 */
package com.zf.utils;

import android.util.Log;

public final class Logger {
    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }
}
