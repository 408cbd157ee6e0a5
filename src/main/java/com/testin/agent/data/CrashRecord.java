/*
 * Immutable value for one crash: a numeric type code, detail text, business name and millisecond
 * timestamp, all fixed in the constructor. CrashSerializer.saveRecord stores only type 10 and type
 * 11 records.
 */
package com.testin.agent.data;

/**
 * 一次崩溃：类型（10 提交的崩溃，11 未捕获的异常）、详情、业务名与发生时间。
 */
public class CrashRecord {
    private final int type;
    private final String detail;
    private final String businessName;
    private final long time;

    public CrashRecord(int type, String detail, String businessName, long time) {
        this.type = type;
        this.detail = detail;
        this.businessName = businessName;
        this.time = time;
    }

    public int getType() {
        return type;
    }

    public String getDetail() {
        return detail;
    }

    public String getBusinessName() {
        return businessName;
    }

    public long getTime() {
        return time;
    }
}
