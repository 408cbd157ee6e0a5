/*
 * Posts a body to a URL through HttpUtil.post, with tag "upload" and version 0, either on the
 * caller's thread or on a new plain thread.
 */
package com.testin.agent.upload.core;

import com.testin.agent.crash.HttpUtil;

/**
 * 把一份上报内容 POST 到上传地址。
 */
public class Uploader {

    /**
     * @param sync true 时在调用线程上完成，否则另起线程
     * @return 同步时服务器是否收下；异步时为 true
     */
    public boolean upload(final String url, final String body, boolean sync) {
        if (!sync) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    send(url, body);
                }
            }).start();
            // The asynchronous path returns true at once, and the real outcome is discarded.
            return true;
        }
        return send(url, body);
    }

    private boolean send(String url, String body) {
        try {
            // Accepted means a 2xx reply with a non-empty body; any exception counts as failure.
            return HttpUtil.post(url, body, "upload", 0).length() > 0;
        } catch (Exception e) {
            return false;
        }
    }
}
