/*
 * Thin wrapper that routes put, get and remove through the h5pay PreferencesUtil, while contains
 * and getAll read SharedPreferences directly from the file named by FILE.
 */
package com.xf.login.utlis;

import android.content.Context;

import com.xf.h5pay.storage.PreferencesUtil;

import java.util.Map;

/**
 * 登录数据存储，与 h5pay 的 PreferencesUtil 共用文件 "xfsdk_data"
 */
public class PreferenceUtils {
    /**
     * Must match the file that PreferencesUtil writes, or contains and getAll would look in a
     * different file.
     */
    private static final String FILE = "xfsdk_data";

    /** value 为 null（服务器未返回该字段）时删除该键 */
    public static void put(Context context, String key, Object value) {
        // For example, put(ctx, "token", null) deletes any stored token instead of writing a null.
        if (value == null) {
            PreferencesUtil.removeValue(context, key);
        } else {
            PreferencesUtil.putValue(context, key, value);
        }
    }

    public static Object get(Context context, String key, Object defaultValue) {
        return PreferencesUtil.getValue(context, key, defaultValue);
    }

    public static void remove(Context context, String key) {
        PreferencesUtil.removeValue(context, key);
    }

    public static boolean contains(Context context, String key) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE).contains(key);
    }

    public static Map<String, ?> getAll(Context context) {
        // getAll returns a snapshot of the stored map, and the caller must not modify it.
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE).getAll();
    }
}
