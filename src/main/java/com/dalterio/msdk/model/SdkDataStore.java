/*
 * Wraps the private SharedPreferences file msdk_data, which MPublicUtil also uses for its account
 * list. Each setter writes one key with apply, which updates the in-memory values at once and
 * saves to disk in the background. The getters return an empty string for a key never written.
 */
package com.dalterio.msdk.model;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 平台数据的本地保存（SharedPreferences "msdk_data"）：渠道类型、初始化数据与当前账号。
 */
public class SdkDataStore {

    public static final String PREFS = "msdk_data";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static void put(Context context, String key, String value) {
        // apply returns at once; a read straight after still sees the new value, because the
        // in-memory copy changes first.
        prefs(context).edit().putString(key, value).apply();
    }

    public static void setNewType(Context context, boolean isNew) {
        // new_type holds a boolean; the other keys written here hold strings.
        prefs(context).edit().putBoolean("new_type", isNew).apply();
    }

    public static void setInitGameData(Context context, String data) {
        put(context, "init_game_data", data);
    }

    public static void setUserId(Context context, String value) {
        put(context, "user_id", value);
    }

    public static void setUserName(Context context, String value) {
        put(context, "user_name", value);
    }

    public static void setUserVname(Context context, String value) {
        put(context, "user_vname", value);
    }

    public static void setUserPassword(Context context, String value) {
        put(context, "user_password", value);
    }

    public static void setUserToken(Context context, String value) {
        put(context, "user_token", value);
    }

    public static String getUserName(Context context) {
        // Reading user_name with getString throws ClassCastException if that key ever held a
        // non-string value.
        return prefs(context).getString("user_name", "");
    }

    public static String getUserVname(Context context) {
        return prefs(context).getString("user_vname", "");
    }

    public static String getUserPassword(Context context) {
        return prefs(context).getString("user_password", "");
    }
}
