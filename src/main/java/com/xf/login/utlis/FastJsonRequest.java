/*
 * Subclass that only passes its six constructor arguments through to the h5pay FastJsonRequest,
 * giving the login package its own type with the same behavior.
 */
package com.xf.login.utlis;

import com.android.volley.Response;

import java.util.Map;

/**
 * 登录请求：同 h5pay 的 FastJsonRequest（POST 表单，附带 version，fastjson 解析应答）
 */
public class FastJsonRequest<T> extends com.xf.h5pay.storage.FastJsonRequest<T> {
    public FastJsonRequest(String url, Class<T> responseClass, Response.Listener<T> listener,
            Response.ErrorListener error, Map<String, String> params, Map<String, String> headers) {
        super(url, responseClass, listener, error, params, headers);
    }
}
