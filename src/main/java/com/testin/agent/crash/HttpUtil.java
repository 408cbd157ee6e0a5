/*
 * Sends one synchronous JSON POST over HttpURLConnection and returns the reply body as text, or ""
 * for any status outside 200 to 299; connection and I/O errors are thrown to the caller.
 * Uploader.send treats only a non-empty result as acceptance, so a 2xx reply with an empty body
 * also counts as failure there.
 */
package com.testin.agent.crash;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 同步 HTTP POST：在调用线程上用 HttpURLConnection 完成，不经过主线程 Looper
 * （崩溃时主线程可能正阻塞在等待里）。
 */
public class HttpUtil {
    /**
     * Milliseconds: 10 s to open the connection, and 15 s for each blocking read of the reply.
     */
    static final int CONNECT_TIMEOUT = 10000;
    static final int READ_TIMEOUT = 15000;

    /**
     * 把 body 以 JSON POST 到 url，tag 与 ver 放在请求头 "tag"、"ver" 里。
     *
     * @return 2xx 时为响应内容，否则为 ""；连接失败抛出异常
     */
    public static String post(String url, String body, String tag, int ver) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            conn.setRequestProperty("tag", tag);
            conn.setRequestProperty("ver", String.valueOf(ver));
            OutputStream out = conn.getOutputStream();
            // The body is encoded as UTF-8 to match the charset declared in Content-Type.
            out.write(body.getBytes("UTF-8"));
            out.close();
            int code = conn.getResponseCode();
            // An error status returns "" rather than throwing, so callers cannot tell it apart
            // from an empty success body.
            if (code < 200 || code >= 300) {
                return "";
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            int n;
            // read returns -1 at end of stream; the > 0 test also stops on a zero-length read.
            while ((n = in.read(b)) > 0) {
                buf.write(b, 0, n);
            }
            in.close();
            return buf.toString("UTF-8");
        } finally {
            // Runs on both the return and the exception paths, so the connection is always
            // released.
            conn.disconnect();
        }
    }
}
