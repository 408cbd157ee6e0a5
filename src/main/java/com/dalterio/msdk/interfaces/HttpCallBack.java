/*
 * MReqPublic calls onFail directly, with the error text, when Volley reports a failed request.
 */
package com.dalterio.msdk.interfaces;

/**
 * 平台接口请求结果：成功时 content 为应答原文。
 */
public interface HttpCallBack {

    void onSuccess(String content, String msg);

    void onFail(String msg);
}
