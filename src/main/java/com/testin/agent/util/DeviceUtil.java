/*
 * Reads the host app's versionCode from PackageManager, returning 0 whenever the lookup throws,
 * including for a null Context.
 */
package com.testin.agent.util;

import android.content.Context;

public class DeviceUtil {

    /** 应用的 versionCode，取不到时为 0 */
    @SuppressWarnings("deprecation")
    public static int getAppVersionCode(Context ctx) {
        try {
            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
        } catch (Throwable t) {
            return 0;
        }
    }
}
