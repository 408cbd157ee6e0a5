/*
 * Holds one lazily created instance behind a synchronized getter and builds a fresh AppConfig,
 * read from the manifest, on each getAppConfig call.
 */
package com.dalterio.msdk;

import android.content.Context;

import com.dalterio.msdk.model.AppConfig;

/**
 * 平台入口：提供游戏随包带的平台配置。
 */
public class SJoyMSDK {

    private static SJoyMSDK instance;

    /**
     * synchronized keeps two threads from each creating an instance on first use.
     */
    public static synchronized SJoyMSDK getInstance() {
        if (instance == null) {
            instance = new SJoyMSDK();
        }
        return instance;
    }

    public AppConfig getAppConfig(Context context) {
        return new AppConfig(context);
    }
}
