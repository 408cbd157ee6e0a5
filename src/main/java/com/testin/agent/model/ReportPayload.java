/*
 * Mutable type and data pair turned into a new JSONObject on each toJson call; putOpt skips nulls,
 * so a field left unset omits its key.
 */
package com.testin.agent.model;

import org.json.JSONObject;

/**
 * 上报的一项：{"type": "submit"|"exception", "data": {...}}，未设置的键不写。
 */
public class ReportPayload {
    private String type;
    private Object data;

    public void setType(String type) {
        this.type = type;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.putOpt("type", type);
            json.putOpt("data", data);
        } catch (Exception e) {
        }
        return json;
    }
}
