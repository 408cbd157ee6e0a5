/*
 * Logs at info level; String.valueOf makes a null message log as the text null.
 */
package com.dalterio.msdk.utils;

import android.util.Log;

/**
 * 平台日志。
 */
public class MLogUtil {

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
