/*
 * A single shared Logger forwards messages to the Android log at debug, info and error level, with
 * the tag "baby" for one-argument debug calls.
 */
package com.solderio.common.util;

import android.util.Log;

/**
 * 日志: one shared instance writing to the Android log under the caller's tag.
 */
public class Logger {
    private static final String DEFAULT_TAG = "baby";
    private static Logger instance = new Logger();

    public static Logger getInstance() {
        return instance;
    }

    public void debug(String msg) {
        debug(DEFAULT_TAG, msg);
    }

    public void debug(String tag, String msg) {
        // String.valueOf logs a null message as the text "null".
        Log.d(tag, String.valueOf(msg));
    }

    public void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public void error(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
    }
}
