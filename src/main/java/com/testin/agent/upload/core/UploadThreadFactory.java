/*
 * Thread factory for upload executors: each thread is named testin-upload, marked as a daemon and
 * returned unstarted.
 */
package com.testin.agent.upload.core;

import java.util.concurrent.ThreadFactory;

/**
 * 上传任务的线程（守护线程，不阻止进程退出）。
 */
public class UploadThreadFactory implements ThreadFactory {

    @Override
    public Thread newThread(Runnable r) {
        Thread thread = new Thread(r, "testin-upload");
        thread.setDaemon(true);
        return thread;
    }
}
