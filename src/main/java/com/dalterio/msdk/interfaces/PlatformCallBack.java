/*
 * Login and switch each have success with a Bundle, fail with a message, and cancel; PlatformCore
 * picks between the two by isSwitch. Payment has only success and fail.
 */
package com.dalterio.msdk.interfaces;

import android.os.Bundle;

/**
 * 游戏方的结果监听：由游戏在 PlatformCore.init 时传入，渠道适配层把初始化、登录、切换账号与支付的结果回调给它。
 */
public interface PlatformCallBack {

    void onInitSuccess();

    void onLoginSuccess(Bundle bundle);

    void onLoginFail(String msg);

    void onLoginCancel();

    void onSwitchSuccess(Bundle bundle);

    void onSwitchFail(String msg);

    void onSwitchCancel();

    void onPayFail(String msg);

    void onPaySuccess(Bundle bundle);
}
