/*
 * Thin static wrappers over android.util.Log: each method passes tag and message unchanged to the
 * Log method of the same letter (info, error, debug or verbose).
 */
package com.welnoria.fire.utils;

import android.util.Log;

/**
 * Writes the platform layer's messages to Android's log at the level of the method called.
 */
public final class LoggerTool {

    private LoggerTool() {
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }
}
