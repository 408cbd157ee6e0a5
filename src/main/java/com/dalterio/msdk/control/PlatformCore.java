/*
 * Base of the channel adapters. init stores the context and the game's listener, then calls the
 * subclass's mInit; it must run before any handle method, since they call the listener directly.
 * The three handle methods send one outcome to the login or switch variant of the listener, chosen
 * by isSwitch. Role events and the channel-login step are only logged by default.
 */
package com.dalterio.msdk.control;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dalterio.msdk.http.HttpResponseHandler;
import com.dalterio.msdk.interfaces.LoginCallback;
import com.dalterio.msdk.interfaces.PlatformCallBack;
import com.dalterio.msdk.utils.MLogUtil;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * 渠道适配层的基类：游戏调用 init 传入 Context 与结果监听，再调用 mUserLogin / mUserSwitch / mUserPay 等；
 * 子类（如 XianFengSDK）接入渠道 SDK，并通过下面的方法把结果交给游戏。
 */
public abstract class PlatformCore {

    private static final String TAG = "msdk";

    protected Context mContext;

    private PlatformCallBack platformCallBack;

    public void init(Context context, PlatformCallBack callBack) {
        // mContext is set before mInit runs, so mInit and later mLoginSuccess calls can use it.
        this.mContext = context;
        this.platformCallBack = callBack;
        mInit(context);
    }

    public PlatformCallBack getPlatformCallBack() {
        return platformCallBack;
    }

    public abstract void mInit(Context context);

    public abstract void mUserLogin(Context context);

    public abstract void mUserSwitch(Context context);

    public abstract void mUserPay(Context context, HashMap<String, String> params);

    public void mRoleCreate(HashMap<String, String> roleInfo) {
        // The map prints through HashMap.toString, such as {roleId=1001, serverId=1, ...}, in hash
        // order.
        sendLog("role create: " + roleInfo);
    }

    public void mRoleEnterGame(HashMap<String, String> roleInfo) {
        sendLog("role enter game: " + roleInfo);
    }

    public void mOnActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void mOnDestroy() {
    }

    protected void sendLog(String msg) {
        MLogUtil.info(TAG, msg);
    }

    /**
     * 渠道登录成功，平台登录尚未完成。
     */
    protected void postEventPlatformLoginSuccess() {
        sendLog("channel login success, platform login pending.");
    }

    protected void handleLoginAndSwitchCallbackCancel(boolean isSwitch) {
        // isSwitch true reports to the switch callbacks and false to the login callbacks; the same
        // split holds in the two methods below.
        if (isSwitch) {
            platformCallBack.onSwitchCancel();
        } else {
            platformCallBack.onLoginCancel();
        }
    }

    protected void handleLoginAndSwitchCallbackFail(boolean isSwitch, String msg) {
        if (isSwitch) {
            platformCallBack.onSwitchFail(msg);
        } else {
            platformCallBack.onLoginFail(msg);
        }
    }

    protected void handleLoginAndSwitchCallbackBundle(boolean isSwitch, Bundle bundle) {
        if (isSwitch) {
            platformCallBack.onSwitchSuccess(bundle);
        } else {
            platformCallBack.onLoginSuccess(bundle);
        }
    }

    protected String mapToJson(HashMap<String, String> params) {
        // Each entry becomes a string member, so {money=6.00} gives {"money":"6.00"}; member order
        // follows the HashMap's iteration, not insertion.
        return new JSONObject(params).toString();
    }

    protected void mLoginSuccess(String json, LoginCallback callback) {
        // A new handler is made per call from mContext, which is still null if init has not run.
        new HttpResponseHandler(mContext).handleLoginResponse(json, callback);
    }
}
