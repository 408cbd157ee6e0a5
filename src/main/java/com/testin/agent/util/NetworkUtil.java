/*
 * Builds server URLs by plain concatenation with baseUrl, and checks connectivity through
 * ConnectivityManager's active network. activeNetwork is package-visible so that SystemUtil can
 * reuse it for its Wi-Fi test.
 */
package com.testin.agent.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {
    /** 上报服务器的基础地址（设置） */
    public static String baseUrl = "";

    public static String buildUrl(String path) {
        // No separator is inserted: baseUrl "host/" plus path "x" gives "host/x", so one of the
        // two must supply the slash.
        return baseUrl + path;
    }

    /** 有已连接的网络时为 true；无 Context 或无权限时为 false */
    @SuppressWarnings("deprecation")
    public static boolean isNetworkAvailable(Context ctx) {
        NetworkInfo info = activeNetwork(ctx);
        return info != null && info.isConnected();
    }

    @SuppressWarnings("deprecation")
    static NetworkInfo activeNetwork(Context ctx) {
        try {
            ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm.getActiveNetworkInfo();
        } catch (Throwable t) {
            return null;
        }
    }
}
