/*
 * Logs under one tag. v and the first e build the message with String.format.
 */
package com.mivaria.operate.support;

import android.util.Log;

public final class AlLog {
    private static final String TAG = "TheeOperate";

    private AlLog() {}

    public static void v(String format, Object... args) {
        Log.v(TAG, String.format(format, args));
    }

    public static void e(Throwable e, String format, Object... args) {
        Log.e(TAG, String.format(format, args), e);
    }

    public static void e(String message) {
        // Logs the text without formatting, so a % in it is printed as is.
        Log.e(TAG, message);
    }
}
