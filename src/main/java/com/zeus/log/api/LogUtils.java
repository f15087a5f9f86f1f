/*
 * Thin wrapper over android.util.Log. Debug and info lines are written only while the static flag
 * is on; warnings and errors are always written. Each message passes through String.valueOf, so a
 * null message logs as the text null.
 */
package com.zeus.log.api;

import android.util.Log;

/**
 * SDK日志输出（android.util.Log），debug/info 级别可由 DebugLogManager 关闭
 */
public class LogUtils {

    /**
     * Starts true, so debug output stays on until setDebug(false) is called.
     */
    private static boolean sDebug = true;

    public static void setDebug(boolean debug) {
        sDebug = debug;
    }

    public static void d(String tag, String msg) {
        if (sDebug) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (sDebug) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable throwable) {
        Log.e(tag, String.valueOf(msg), throwable);
    }
}
