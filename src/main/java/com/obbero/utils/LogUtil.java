/*
 * Static logging wrapper that drops every message unless isDebug is set; the tag is the given
 * class's simple name, or "LogUtil" in the one-argument forms.
 */
package com.obbero.utils;

import android.util.Log;

public class LogUtil {
    /**
     * Starts as true, so logging stays on until setDebugMode(false) is called.
     */
    private static boolean isDebug = true;// 是否debug状态

    public static void setDebugMode(boolean isDebug) {
        LogUtil.isDebug = isDebug;
    }

    public static void i(String message) {
        if (isDebug)
            i(LogUtil.class, message);
    }

    public static void e(String message) {
        if (isDebug)
            e(LogUtil.class, message);
    }

    public static void i(Class<?> clazz, String message) {
        if (isDebug)
            Log.i(clazz.getSimpleName(), message);
    }

    public static void e(Class<?> clazz, String message) {
        if (isDebug)
            Log.e(clazz.getSimpleName(), message);
    }

}
