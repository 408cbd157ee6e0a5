/*
 * Singleton whose single daemon thread wakes at most once a second. Once periodMs has passed since
 * the last run, it hands every entry of CacheManager's cache directory to submitUpload. start is
 * synchronized and returns early once worker is set, and worker is never cleared, so a worker that
 * has stopped is not restarted.
 */
package com.testin.agent.upload.cache;

import java.io.File;

/**
 * 定时上传缓存目录：每隔 periodMs 把目录里的每个文件交给 CacheManager.submitUpload
 * （遵守上报设置）。第一次也在 periodMs 之后，start 多次只起一个线程。
 */
public class CacheScheduler {
    /** 两次上传之间的间隔（毫秒），运行中修改在下一秒内生效 */
    public static volatile long periodMs = 10 * 60 * 1000L;
    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static final CacheScheduler INSTANCE = new CacheScheduler();
    private Thread worker;

    public static CacheScheduler getInstance() {
        return INSTANCE;
    }

    public synchronized void start() {
        if (worker != null) {
            return;
        }
        worker = new Thread("testin-cache-scheduler") {
            @Override
            public void run() {
                long last = System.currentTimeMillis();
                while (true) {
                    try {
                        // Sleeps for min(periodMs, 1000) but never less than 10 ms: 600000 gives
                        // 1000 ms and 5 gives 10 ms. A changed period is therefore noticed within
                        // about a second.
                        Thread.sleep(Math.max(10, Math.min(periodMs, 1000)));
                    } catch (InterruptedException e) {
                        // An interrupt ends the loop for good.
                        return;
                    }
                    if (System.currentTimeMillis() - last >= periodMs) {
                        // last is reset before uploading, so the next period is measured from the
                        // start of this run.
                        last = System.currentTimeMillis();
                        uploadAll();
                    }
                }
            }
        };
        worker.setDaemon(true);
        worker.start();
    }

    private void uploadAll() {
        CacheManager manager = CacheManager.getInstance();
        File[] files = new File(manager.cacheDir).listFiles();
        // listFiles returns null when the directory is missing or unreadable.
        if (files == null) {
            return;
        }
        for (File file : files) {
            manager.submitUpload(file.getPath());
        }
    }
}
