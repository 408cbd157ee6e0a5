/*
 * Reads JSON fields without throwing. The opt readers also coerce strings, so "12" reads as 12 and
 * "true" as true; any other mismatch yields the default.
 */
package com.dalterio.msdk.utils;

import org.json.JSONObject;

/**
 * 宽松的 JSON 读取：缺少的键或 null 对象给出默认值（数字 0、false、""），对象缺少时为 null。
 */
public class MJsonObjUtils {

    public static int getJsonInt(JSONObject json, String key) {
        return json == null ? 0 : json.optInt(key, 0);
    }

    public static boolean getJsonBoolean(JSONObject json, String key) {
        return json != null && json.optBoolean(key, false);
    }

    public static JSONObject getJsonObj(JSONObject json, String key) {
        return json == null ? null : json.optJSONObject(key);
    }

    public static String getJsonStr(JSONObject json, String key) {
        return json == null ? "" : json.optString(key, "");
    }
}
