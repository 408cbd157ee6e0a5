/*
 * Wraps URLUtil.isNetworkUrl; null or empty input gives false.
 */
package cn.jpush.android.helpers;

import android.webkit.URLUtil;

public class h {

    /** 是可加载的 http/https 地址 */
    public static boolean a(String url) {
        return URLUtil.isNetworkUrl(url);
    }
}
