/*
 * Task wrapper that calls CacheManager.uploadCacheFile for one fixed path, on whatever thread
 * executes it.
 */
package com.testin.agent.upload.cache;

/**
 * 上传一个缓存文件。
 */
public class UploadRunnable implements Runnable {
    private final CacheManager manager;
    private final String path;

    public UploadRunnable(CacheManager manager, String path) {
        this.manager = manager;
        this.path = path;
    }

    @Override
    public void run() {
        manager.uploadCacheFile(path);
    }
}
