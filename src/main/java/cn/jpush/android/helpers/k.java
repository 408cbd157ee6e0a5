/*
 * Reports a message status without blocking the caller. Each call to a starts its own thread,
 * which POSTs a UTF-8 JSON body holding id and code to reportUrl.
 */
package cn.jpush.android.helpers;

import android.content.Context;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import cn.jpush.android.util.ae;

/**
 * 消息状态上报（1000 已显示，1006 按返回关闭）：在后台线程把 {"id","code"} POST 到 reportUrl。
 */
public class k {
    /** 状态上报地址（设置） */
    public static String reportUrl = "";

    /**
     * Any failure, including an empty or malformed reportUrl, is only logged; nothing is retried
     * and the caller gets no result.
     */
    public static void a(final String id, final int code, Context ctx) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject body = new JSONObject();
                    body.put("id", id);
                    body.put("code", code);
                    // reportUrl is read when the thread runs, not when a is called, so a change in
                    // between takes effect.
                    HttpURLConnection conn = (HttpURLConnection) new URL(reportUrl).openConnection();
                    // Connecting and reading each give up after 10 s.
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    OutputStream out = conn.getOutputStream();
                    out.write(body.toString().getBytes("UTF-8"));
                    out.close();
                    // getResponseCode makes the request complete and reads the status, which is
                    // then ignored.
                    conn.getResponseCode();
                    conn.disconnect();
                } catch (Exception e) {
                    ae.e("PushReport", "report " + code + " failed: " + e);
                }
            }
        }).start();
    }
}
