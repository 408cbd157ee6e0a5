/*
 * Keeps unsent report payloads as one JSON array string in a private SharedPreferences file,
 * oldest first. add appends an entry. loadPayload rebuilds entry 0 and remembers its exact JSON
 * text. markSent or markFailed then deletes that entry or moves it to the end, and index -1 finds
 * it again by comparing text, so it still works if the array shifted in between. Every public
 * method holds one static lock, and read and write swallow their failures.
 */
package com.testin.agent.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.testin.agent.model.ReportPayload;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 本地保存的未上传报告（SharedPreferences 里的一个 JSON 数组，先存的先发）。
 * 崩溃路径上调用，所有方法都不抛异常。
 */
public class CrashStore {
    /**
     * Static so that separate instances, such as the new one CrashSerializer creates for each
     * save, still serialize their read-modify-write cycles.
     */
    private static final Object LOCK = new Object();
    static final String PREFS = "testin_crash";
    static final String KEY = "pending";

    private final Context context;
    /** loadPayload 取出的那条，markSent/markFailed 的 -1 指它 */
    private String loaded;

    public CrashStore(Context ctx) {
        context = ctx;
    }

    /** 追加一条待发送的报告 */
    public void add(ReportPayload payload) {
        synchronized (LOCK) {
            JSONArray all = read();
            all.put(payload.toJson());
            write(all);
        }
    }

    /** 取最早保存的一条，没有时为 null */
    public ReportPayload loadPayload() {
        synchronized (LOCK) {
            // An empty array, or a first element that is not an object, gives null here.
            JSONObject first = read().optJSONObject(0);
            if (first == null) {
                return null;
            }
            // find(-1) later compares against this exact text, so the stored entry must not be
            // rewritten in between.
            loaded = first.toString();
            ReportPayload payload = new ReportPayload();
            // The type is copied only when present, so toJson does not add a type key the stored
            // entry lacked.
            if (first.has("type")) {
                payload.setType(first.optString("type"));
            }
            // opt returns null for a missing data key, and putOpt then leaves that key out again.
            payload.setData(first.opt("data"));
            return payload;
        }
    }

    /** 已发送：删除第 index 条（-1 为 loadPayload 取出的那条） */
    public void markSent(int index) {
        synchronized (LOCK) {
            JSONArray all = read();
            int i = find(all, index);
            if (i >= 0) {
                all.remove(i);
                write(all);
            }
        }
    }

    /** 发送失败：保留这条，移到队尾，下次先发别的 */
    public void markFailed(int index) {
        synchronized (LOCK) {
            JSONArray all = read();
            int i = find(all, index);
            if (i >= 0) {
                // Remove then append: with [A,B,C] and A failing, the array becomes [B,C,A], so
                // the next loadPayload returns B.
                Object item = all.remove(i);
                all.put(item);
                write(all);
            }
        }
    }

    private int find(JSONArray all, int index) {
        if (index >= 0) {
            // A non-negative index is used as is when in range; an out-of-range index gives -1,
            // and the caller then changes nothing.
            return index < all.length() ? index : -1;
        }
        // Linear scan comparing each element's text with the remembered text; if two entries are
        // identical, the first one wins.
        for (int i = 0; loaded != null && i < all.length(); i++) {
            if (loaded.equals(String.valueOf(all.opt(i)))) {
                return i;
            }
        }
        return -1;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private JSONArray read() {
        try {
            // A missing key defaults to an empty array, and unparseable stored text is also
            // treated as empty, so the next write replaces it.
            return new JSONArray(prefs().getString(KEY, "[]"));
        } catch (Throwable t) {
            return new JSONArray();
        }
    }

    private void write(JSONArray all) {
        try {
            // commit writes synchronously rather than in the background; its boolean result is
            // ignored.
            prefs().edit().putString(KEY, all.toString()).commit();
        } catch (Throwable t) {
        }
    }
}
