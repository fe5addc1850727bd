/*
 * Static wrappers over android.util.Log at info, warning and error level; warning and error also
 * log the given Throwable's stack trace.
 */
package com.zf3.core;

import android.util.Log;

public final class ZLog {
    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    public static void warning(String tag, String message, Throwable throwable) {
        Log.w(tag, message, throwable);
    }

    public static void error(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }
}
