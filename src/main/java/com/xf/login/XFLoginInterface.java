package com.xf.login;

/**
 * 登录结果回调：code 为 XFLoginSdk 的 LOGIN_SUCCESS / LOGIN_CANCEL / LOGIN_FAILURE / REGISTER_SUCCESS
 */
public interface XFLoginInterface {
    void OnLoginSuccess(int code, String appId, String token, String openId);
}
