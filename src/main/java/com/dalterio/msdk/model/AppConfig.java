/*
 * Reads MSDK_APP_ID once, in the constructor, from the manifest meta-data of the context's own
 * package and keeps it as a string. A missing key, missing meta-data or unknown package leaves it
 * empty.
 */
package com.dalterio.msdk.model;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * 游戏的平台配置，读自清单 application 的 meta-data：MSDK_APP_ID 为平台应用 id。
 */
public class AppConfig {

    private final String app_id;

    public AppConfig(Context context) {
        String id = "";
        try {
            // GET_META_DATA is needed here; without it info.metaData comes back null.
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            // 纯数字的 meta-data 值会被解析成 Integer，这里统一转成字符串
            if (meta != null && meta.get("MSDK_APP_ID") != null) {
                id = String.valueOf(meta.get("MSDK_APP_ID"));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        this.app_id = id;
    }

    public String getApp_id() {
        return app_id;
    }
}
