/*
 * Looks up Android resource ids by name: getIdId hands off to the inherited getViewId, and
 * getColorId asks Resources.getIdentifier for a "color" entry in this app's package.
 */
package com.xf.login.utlis;

import android.content.Context;

import com.xf.h5pay.storage.ResourceUtil;

/**
 * 按名称取资源 id（布局、样式、图片同 h5pay 的 ResourceUtil）
 */
public class ResourceUtils extends ResourceUtil {
    public static int getIdId(Context context, String idName) {
        return getViewId(context, idName);
    }

    public static int getColorId(Context context, String colorName) {
        return context.getResources().getIdentifier(colorName, "color", context.getPackageName());
    }
}
