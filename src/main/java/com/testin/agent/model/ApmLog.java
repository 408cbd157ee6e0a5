/*
 * Parses a cache file of concatenated JSON objects into an array and wraps it with a type and a
 * timestamp as one upload body. toJson carries log entries only after load has returned true;
 * otherwise it emits an empty logs array.
 */
package com.testin.agent.model;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 日志缓存文件（appendLog 逐条追加的 JSON 对象）打包成一次上报：
 * {"type": type, "time": time, "logs": [...]}。
 */
public class ApmLog {
    private final String type;
    private final long time;
    private JSONArray logs;

    public ApmLog(String type, long time) {
        this.type = type;
        this.time = time;
    }

    /**
     * 读入首尾相接（或换行分隔）的 JSON 对象。
     *
     * @return 全部可解析且至少有一条时为 true
     */
    public boolean load(String content) {
        // Entries go into a local array first, so a failed parse never replaces logs from an
        // earlier successful load.
        JSONArray parsed = new JSONArray();
        try {
            JSONTokener tokener = new JSONTokener(content);
            // more() skips whitespace, so back-to-back and newline-separated objects both parse;
            // for example {"a":1}{"b":2} gives two entries.
            while (tokener.more()) {
                Object value = tokener.nextValue();
                // A bare string, number or array anywhere in the content rejects all of it.
                if (!(value instanceof JSONObject)) {
                    return false;
                }
                parsed.put(value);
            }
        } catch (Exception e) {
            return false;
        }
        // Empty or whitespace-only content parses to nothing and is rejected.
        if (parsed.length() == 0) {
            return false;
        }
        logs = parsed;
        return true;
    }

    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("type", type);
            json.put("time", time);
            json.put("logs", logs == null ? new JSONArray() : logs);
        } catch (Exception e) {
        }
        return json.toString();
    }
}
