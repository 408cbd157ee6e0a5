/*
 * Task that uploads each file currently in the manager's cache directory by calling
 * uploadCacheFile directly on the thread that runs it; if the directory is missing or unreadable,
 * it does nothing.
 */
package com.testin.agent.upload.cache;

import java.io.File;

/**
 * 上传缓存目录里的全部文件。
 */
public class FlushRunnable implements Runnable {
    private final CacheManager manager;

    public FlushRunnable(CacheManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        File[] files = new File(manager.cacheDir).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            manager.uploadCacheFile(file.getPath());
        }
    }
}
