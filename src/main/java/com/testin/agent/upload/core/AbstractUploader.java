/*
 * Base type that only provides a protected executor field for subclasses to set and use.
 */
package com.testin.agent.upload.core;

import java.util.concurrent.ExecutorService;

/**
 * 上传器的基类：子类持有执行上传任务的线程池。
 */
public abstract class AbstractUploader {
    protected ExecutorService executor;
}
