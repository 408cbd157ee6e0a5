/*
 * Sends platform API calls as Volley StringRequests. mLogin appends /user/login to
 * UrlConfig.apiUrl, and post sends json as the body. A reply goes to a HttpResponseHandler made
 * for this request, which reports to back; a Volley error goes straight to back.onFail.
 */
package com.dalterio.msdk.http;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dalterio.msdk.interfaces.HttpCallBack;

import java.nio.charset.StandardCharsets;

/**
 * 平台接口请求：以 JSON 为请求体 POST 到 UrlConfig.apiUrl 下的接口，应答交给 HttpResponseHandler.handleResponse。
 * 请求在 Volley 的工作线程上进行，结果在主线程回调。
 */
public class MReqPublic {

    private static final String LOGIN_PATH = "/user/login";

    public static void mLogin(Context context, String json, HttpCallBack back, boolean showLoading) {
        // apiUrl is read at call time, so it has to be set before login runs.
        post(context, UrlConfig.apiUrl + LOGIN_PATH, json, back);
    }

    private static void post(Context context, String url, final String json, final HttpCallBack back) {
        final HttpResponseHandler handler = new HttpResponseHandler(context);
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handler.handleResponse(response, back);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                back.onFail("网络请求失败: " + error);
            }
        }) {
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() {
                return json.getBytes(StandardCharsets.UTF_8);
            }
        };
        // A 15000 ms timeout with 0 retries means a slow login fails once after 15 s rather than
        // being sent again; the backoff multiplier has no effect without retries.
        request.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1f));
        // Requests join the queue that FastJsonRequest.getRequestQueue returns for this context.
        com.xf.h5pay.storage.FastJsonRequest.getRequestQueue(context).add(request);
    }
}
