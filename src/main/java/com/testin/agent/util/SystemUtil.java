/*
 * Small static helpers: a Wi-Fi check on the shared AgentConfig context, a timestamp set by
 * recordTime, Android's stack trace formatter, and a reader that returns a whole file as UTF-8
 * text.
 */
package com.testin.agent.util;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.testin.agent.crash.AgentConfig;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;

public class SystemUtil {
    /** 最近一次 recordTime 的时刻 */
    public static volatile long lastRecordTime;

    /** 当前网络是已连接的 Wi-Fi（用 AgentConfig.appContext） */
    @SuppressWarnings("deprecation")
    public static boolean isWifiConnected() {
        NetworkInfo info = NetworkUtil.activeNetwork(AgentConfig.appContext);
        // Being connected is not enough; the active network's type must also be TYPE_WIFI, so
        // mobile data gives false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** 记下当前时刻 */
    public static void recordTime(String tag) {
        // Because the field is volatile, other threads see the stored time without locking.
        lastRecordTime = System.currentTimeMillis();
    }

    public static String getStackTraceString(Throwable t) {
        return Log.getStackTraceString(t);
    }

    /** 整个文件的内容（UTF-8），读不了时为 null */
    public static String readFile(String path) {
        // try-with-resources closes the stream on every path.
        try (FileInputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            int n;
            while ((n = in.read(b)) > 0) {
                buf.write(b, 0, n);
            }
            return buf.toString("UTF-8");
        } catch (Exception e) {
            // A missing file or an I/O error returns null.
            return null;
        }
    }
}
