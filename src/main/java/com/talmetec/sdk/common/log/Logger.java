/*
 * Wraps android.util.Log. The client variants pass the message through String.format only when
 * arguments are given, so a bare message containing % is logged unchanged.
 */
package com.talmetec.sdk.common.log;

import android.util.Log;

public class Logger {

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }

    public static void clientLog(String tag, String format, Object... args) {
        Log.i(tag, format(format, args));
    }

    public static void clientLogE(String tag, String format, Object... args) {
        Log.e(tag, format(format, args));
    }

    private static String format(String format, Object[] args) {
        return args.length == 0 ? format : String.format(format, args);
    }
}
