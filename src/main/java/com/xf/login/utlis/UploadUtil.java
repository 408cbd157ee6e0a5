/*
 * Uploads one local file and any text fields as a single multipart/form-data POST, on a new thread
 * per upload. uploadFile takes a snapshot of the shared callback and starts the thread. upload
 * checks the file, builds the part headers and the closing boundary up front so the exact body
 * length is known, and then streams the file in 8 KB chunks. Every start, progress, failure and
 * success event goes through post, which hands it to the main-thread Handler.
 */
package com.xf.login.utlis;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.xf.login.bean.LoginBean;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;

/**
 * 文件上传：multipart/form-data POST on a background thread. The callbacks arrive on the main
 * thread, and each upload ends in exactly one of onSuccess (HTTP 200, the reply parsed into
 * LoginBean, errorcode "0") or onFailure.
 */
public class UploadUtil {

    /**
     * Created lazily by getInstance, so every caller shares one UploadUtil, one Handler and one
     * callback slot.
     */
    private static UploadUtil instance;
    /**
     * Bound to the main Looper, so all callback methods run on the UI thread whatever thread the
     * upload uses.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A single slot for all uploads; setCallback affects only uploads started after it, because
     * uploadFile copies the value.
     */
    private UploadCallback callback;

    /**
     * onStart gets the file size in bytes, not the whole body size; onProgress gets 0 to 100 and
     * is called only when the whole percent changes.
     */
    public interface UploadCallback {
        void onStart(int totalSize);

        void onSuccess(int code, LoginBean body);

        void onFailure(int code, String msg);

        void onProgress(int percent);
    }

    /**
     * Synchronized so two threads calling at once cannot create two instances.
     */
    public static synchronized UploadUtil getInstance() {
        if (instance == null) {
            instance = new UploadUtil();
        }
        return instance;
    }

    public void setCallback(UploadCallback callback) {
        this.callback = callback;
    }

    /**
     * @param filePath   本地文件路径
     * @param fileKey    文件的表单字段名
     * @param requestURL 上传地址
     * @param params     其它文本字段
     */
    public void uploadFile(final String filePath, final String fileKey, final String requestURL,
                           final Map<String, String> params) {
        // Copying the callback here ties this upload's events to the listener set at call time,
        // even if another caller replaces it while the thread runs.
        final UploadCallback cb = callback;
        // A new thread for each call with no queue, so two calls upload at the same time and
        // report to their own snapshots.
        new Thread(new Runnable() {
            @Override
            public void run() {
                upload(cb, filePath, fileKey, requestURL, params);
            }
        }).start();
    }

    private void upload(final UploadCallback cb, String filePath, String fileKey, String requestURL,
                        Map<String, String> params) {
        // A null path, a directory or an unreadable file fails at once with code -1, before
        // onStart and before any connection is made.
        File file = filePath == null ? null : new File(filePath);
        if (file == null || !file.isFile() || !file.canRead()) {
            post(cb, 0, -1, null, "文件不存在");
            return;
        }
        // A random UUID is used as the boundary, which makes it unlikely to appear inside the
        // field values or the file bytes.
        String boundary = UUID.randomUUID().toString();
        StringBuilder head = new StringBuilder();
        if (params != null) {
            // Each text field becomes its own part ahead of the file; a null value is written as
            // the text "null" by StringBuilder.
            for (Map.Entry<String, String> e : params.entrySet()) {
                head.append("--").append(boundary).append("\r\n")
                        .append("Content-Disposition: form-data; name=\"").append(e.getKey()).append("\"\r\n\r\n")
                        .append(e.getValue()).append("\r\n");
            }
        }
        // The file part comes last and its header ends with a blank line, so the raw file bytes
        // follow directly and only the closing boundary comes after them.
        head.append("--").append(boundary).append("\r\n")
                .append("Content-Disposition: form-data; name=\"").append(fileKey)
                .append("\"; filename=\"").append(file.getName()).append("\"\r\n")
                .append("Content-Type: application/octet-stream\r\n\r\n");
        byte[] headBytes = head.toString().getBytes(StandardCharsets.UTF_8);
        byte[] tailBytes = ("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8);
        // This must equal every byte written below. For example, 180 header bytes plus a 1000-byte
        // file plus a 44-byte tail (4 + 36-character UUID + 4) gives 1224.
        long total = headBytes.length + file.length() + tailBytes.length;

        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(requestURL).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            // In fixed-length mode the body is streamed rather than held in memory, and
            // HttpURLConnection throws an IOException if more or fewer than total bytes are
            // written.
            conn.setFixedLengthStreamingMode(total);
            post(cb, 1, (int) file.length(), null, null);

            OutputStream out = conn.getOutputStream();
            out.write(headBytes);
            byte[] buf = new byte[8192];
            // percent starts at -1 so the first chunk always reports.
            int n, percent = -1;
            try (InputStream in = new FileInputStream(file)) {
                long sent = 0;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    sent += n;
                    // Example with a 20000-byte file: after 8192 bytes 819200 / 20000 = 40, after
                    // 16384 bytes 81, at the end 100. Math.max guards the division, but an empty
                    // file never enters the loop and so reports no progress.
                    int p = (int) (sent * 100 / Math.max(1, file.length()));
                    if (p != percent) {
                        percent = p;
                        post(cb, 2, p, null, null);
                    }
                }
            }
            // The tail closes the multipart body; without it the byte count would fall short of
            // total.
            out.write(tailBytes);
            out.flush();
            out.close();

            // Any status other than 200 fails with that HTTP code and the body is not read.
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                post(cb, 0, code, null, "上传失败：" + code);
                return;
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream rin = conn.getInputStream();
            while ((n = rin.read(buf)) != -1) {
                body.write(buf, 0, n);
            }
            rin.close();
            // The reply is read whole as UTF-8 and mapped onto LoginBean. Only an errorcode of
            // exactly "0" counts as success; anything else fails with HTTP code 200 and the
            // server's msg.
            LoginBean bean = JSON.parseObject(body.toString("UTF-8"), LoginBean.class);
            if (bean == null || !"0".equals(bean.getErrorcode())) {
                post(cb, 0, code, null, bean == null ? "上传失败" : bean.getMsg());
            } else {
                post(cb, 3, code, bean, null);
            }
        } catch (Exception e) {
            post(cb, 0, -1, null, "上传失败：" + e.getMessage());
        } finally {
            // Runs on every path, including the early non-200 return.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** what: 0 failure, 1 start, 2 progress, 3 success; delivered on the main thread. */
    private void post(final UploadCallback cb, final int what, final int value, final LoginBean bean,
                      final String msg) {
        // With no callback set, events are dropped and the upload still runs.
        if (cb == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Any value other than 0, 1 or 2 is treated as success, so both 3 and unexpected
                // codes call onSuccess.
                switch (what) {
                    case 0: cb.onFailure(value, msg); break;
                    case 1: cb.onStart(value); break;
                    case 2: cb.onProgress(value); break;
                    default: cb.onSuccess(value, bean); break;
                }
            }
        });
    }
}
