/*
 * Buffers log text in files under storageRoot + "/Testin" and uploads them on a single-threaded
 * executor. appendLog adds text to the rolling "Lastsave" file and queues that file for upload
 * once it reaches CacheLimits.maxFileSize, while saveToCache writes each log to its own
 * timestamped "Tcache_" file. uploadCacheFile sends the contents of a "Tcache_" file unchanged,
 * but first loads other files into an ApmLog, and deletes a file only after the upload succeeds.
 * The constructor creates the directory and starts CacheScheduler.
 */
package com.testin.agent.upload.cache;

import com.testin.agent.crash.AgentConfig;
import com.testin.agent.crash.CrashHandler;
import com.testin.agent.model.ApmLog;
import com.testin.agent.upload.SdkInfo;
import com.testin.agent.util.SystemUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 缓存管理器
 *
 */
public final class CacheManager extends com.testin.agent.upload.core.AbstractUploader {
    /**
     * Lazily created without synchronization; the first call also builds the directories and
     * starts the scheduler.
     */
    private static CacheManager instance;
    List pendingFiles = new ArrayList();
    String cacheDir;
    private String lastSaveFile;

    private CacheManager() {
        this.initDirs();
    }

    public static CacheManager getInstance() {
        return instance == null ? (instance = new CacheManager()) : instance;
    }

    /**
     * Synchronized on the same instance as appendLog, so a file is never read while this manager
     * is appending to it. A file that is empty or cannot be read is left in place and not sent.
     */
    final synchronized void uploadCacheFile(String path) {
        String content = SystemUtil.readFile(path);
        if (content == null || content.length() <= 0) {
            return;
        }

        // The file is deleted once the server has taken it; otherwise it stays for the next upload.
        if (path.contains("Tcache_")) {
            if (new com.testin.agent.upload.core.Uploader().upload(SdkInfo.uploadUrl, content, true)) {
                File file = new File(path);
                file.delete();
            }
            return;
        } else {
            // The ApmLog is tagged "subapm" with the current time; if the content cannot be loaded
            // into it, nothing is sent and the file is kept.
            ApmLog apmLog = new ApmLog("subapm", System.currentTimeMillis());
            if (apmLog.load(content) && new com.testin.agent.upload.core.Uploader().upload(SdkInfo.uploadUrl, apmLog.toJson(), true)) {
                File file = new File(path);
                file.delete();
            }
        }
    }

    final synchronized boolean appendLog(String log) {
        File file = this.getLastSaveFile();
        try (FileWriter writer = new FileWriter(this.lastSaveFile, true)) {
            writer.write(log);
        } catch (IOException e) {
            CrashHandler.reportException(e);
            return false;
        }

        // The size is checked after the write, so the queued file can exceed the limit by up to
        // one log. Lastsave is only queued here; the upload deletes it on success, and the next
        // append recreates it.
        if (file.length() >= CacheLimits.maxFileSize) {
            this.submitUpload(file.getAbsolutePath());
        }

        return true;
    }

    private void initDirs() {
        // Paths come from SdkInfo.storageRoot, so that value must be set before the first
        // getInstance call.
        this.cacheDir = SdkInfo.storageRoot + "/Testin";
        this.lastSaveFile = this.cacheDir + "/Lastsave";
        File dir = new File(this.cacheDir);
        if (!dir.exists()) {
            // mkdir creates only the last directory level, so storageRoot itself must already
            // exist.
            dir.mkdir();
        }

        CacheScheduler.getInstance().start();
    }

    public synchronized boolean saveToCache(String log) {
        // The name uses the time in milliseconds, so two saves within the same millisecond write
        // to one file, and append mode puts the second log after the first.
        String path = this.cacheDir + "/Tcache_" + System.currentTimeMillis();

        try (FileWriter writer = new FileWriter(path, true)) {
            writer.write(log);
            return true;
        } catch (IOException e) {
            CrashHandler.reportException(e);
            return false;
        }
    }

    public ExecutorService getExecutor() {
        // The executor field comes from the parent class and is created on first use with one
        // thread, so uploads run one at a time in the order they were submitted.
        if (this.executor == null) {
            this.executor = Executors.newFixedThreadPool(1);
        }

        return this.executor;
    }

    public synchronized void submitUpload(String path) {
        // Uploads run only when report-on-back or reportAlways is enabled, and not when reporting
        // is limited to Wi-Fi without a Wi-Fi connection; a skipped file stays on disk.
        if (AgentConfig.config.isReportOnBack() || AgentConfig.reportAlways) {
            if (!SystemUtil.isWifiConnected() && AgentConfig.config.isReportOnlyWifi()) {
                return;
            }

            // execute treats the Thread as a plain Runnable and calls its run method on the pool
            // thread; the Thread itself is never started.
            Thread uploadThread = (new com.testin.agent.upload.core.UploadThreadFactory()).newThread(new UploadRunnable(this, path));
            if (this.getExecutor() != null) {
                this.getExecutor().execute(uploadThread);
            }

        }
    }

    public synchronized void uploadAllCache() {
        // Queued on the same single-threaded executor, so it runs after any uploads already
        // submitted.
        Thread thread = (new com.testin.agent.upload.core.UploadThreadFactory()).newThread(new FlushRunnable(this));
        if (this.getExecutor() != null) {
            this.getExecutor().execute(thread);
        }

    }

    public synchronized File getLastSaveFile() {
        File file = new File(this.lastSaveFile);
        if (!file.exists()) {
            try {
                // If the file cannot be created, the error is reported and null is returned.
                file.createNewFile();
            } catch (IOException e) {
                CrashHandler.reportException(e);
                file = null;
            }
        }

        return file;
    }
}
