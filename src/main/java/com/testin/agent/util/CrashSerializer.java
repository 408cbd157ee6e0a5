/*
 * Builds CrashRecords stamped with the current time and turns them into JSON for the
 * pending-report store. saveRecord maps type 10 to a "submit" payload built by serializeSubmit and
 * type 11 to an "exception" payload built by serializeException. It then appends the payload
 * through a new CrashStore, and any error along the way is swallowed.
 */
package com.testin.agent.util;

import android.content.Context;

import com.testin.agent.data.CrashRecord;
import com.testin.agent.data.CrashStore;
import com.testin.agent.model.ReportPayload;

import org.json.JSONObject;

/**
 * 崩溃项的创建、序列化与本地保存。崩溃路径上调用，都不抛异常。
 */
public class CrashSerializer {

    public static CrashRecord createRecord(int type, String detail, String businessName) {
        return new CrashRecord(type, detail, businessName, System.currentTimeMillis());
    }

    /**
     * 保存为待发送的报告，随下一次上报一起发出（类型对应与上报时相同）。
     * 其他类型的上报没有内容，不保存。
     */
    public static void saveRecord(Context ctx, CrashRecord record) {
        try {
            ReportPayload payload = new ReportPayload();
            if (record.getType() == 10) {
                payload.setType("submit");
                payload.setData(serializeSubmit(record));
            } else if (record.getType() == 11) {
                payload.setType("exception");
                payload.setData(serializeException(record));
            } else {
                // Any other type code is dropped without being stored.
                return;
            }
            new CrashStore(ctx).add(payload);
        } catch (Throwable t) {
        }
    }

    /** 应用提交的崩溃：业务名、详情、时间 */
    public static JSONObject serializeSubmit(CrashRecord record) {
        JSONObject json = new JSONObject();
        try {
            // Short keys: bn is the business name, cd the detail, ct the time in milliseconds. A
            // null business name or detail leaves its key out, because JSONObject.put with null
            // removes the key.
            json.put("bn", record.getBusinessName());
            json.put("cd", record.getDetail());
            json.put("ct", record.getTime());
        } catch (Throwable t) {
        }
        return json;
    }

    /** 未捕获的异常：堆栈、时间 */
    public static JSONObject serializeException(CrashRecord record) {
        JSONObject json = new JSONObject();
        try {
            // et holds the record's detail text and ct its time; the same null rule applies.
            json.put("et", record.getDetail());
            json.put("ct", record.getTime());
        } catch (Throwable t) {
        }
        return json;
    }
}
