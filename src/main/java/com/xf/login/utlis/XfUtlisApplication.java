/*
 * Debounces clicks for the whole process with one shared timestamp. Only accepted clicks move that
 * timestamp, so with taps every 600 ms the taps at 0 and 1200 pass and the tap at 600 is ignored.
 */
package com.xf.login.utlis;

import android.os.SystemClock;

public class XfUtlisApplication {
    private static final long INTERVAL = 1000;
    /**
     * Starting at -INTERVAL lets the first call pass even when uptime is under one second: 500 -
     * (-1000) = 1500.
     */
    private static long lastClickTime = -INTERVAL;

    /** 距上次有效点击不足 1 秒时返回 true（忽略此次点击） */
    public static synchronized boolean isFastClick() {
        long time = SystemClock.uptimeMillis();
        if (time - lastClickTime < INTERVAL) {
            return true;
        }
        lastClickTime = time;
        return false;
    }
}
