// Stand-in for the LiteAV SDK's log (not served): writes to android.util.Log.
package com.tencent.liteav.base.util;

import android.util.Log;

import java.util.Locale;

public final class LiteavLog {
    private LiteavLog() {
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    /** A line of a group (key) of repeated lines. */
    public static void i(Object key, String tag, String format, Object... args) {
        Log.i(tag, String.format(Locale.US, format, args));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void w(String tag, String msg, Throwable t) {
        Log.w(tag, msg, t);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }

    public static void e(String tag, String format, Object... args) {
        Log.e(tag, String.format(Locale.US, format, args));
    }
}
