/*
 * Logs through android.util.Log: d and e write at debug and error level, while the no-argument b,
 * c and d do nothing.
 */
package cn.jpush.android.util;

import android.util.Log;

/**
 * 日志。无参数的形式是去掉内容的日志调用，不输出。
 */
public class ae {

    public static void b() {
    }

    public static void c() {
    }

    public static void d() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
