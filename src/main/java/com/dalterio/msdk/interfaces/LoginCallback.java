/*
 * Adds onSwitch to MsdkCallback's success and failure results, for login replies passed to
 * handleLoginResponse.
 */
package com.dalterio.msdk.interfaces;

/**
 * 平台登录结果：由 HttpResponseHandler.handleLoginResponse 回调。
 */
public interface LoginCallback extends MsdkCallback {

    void onSwitch();
}
