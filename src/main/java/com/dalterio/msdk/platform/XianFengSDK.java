/*
 * Adapts the XFLoginSdk, XFPaySdk and XFTracking libraries to the PlatformCore hooks. mInit stores
 * the Activity that later login, pay and activity-result calls use and initializes the three
 * libraries, so it has to run first. A login or account switch opens the library login, keeps the
 * returned openid, and exchanges token and openid with the server through MReqPublic.mLogin before
 * reporting success; the isSwitchAccount field decides whether results are reported as a login or
 * a switch. Payment requires the stored openid and converts the order into an XFPayBean, while the
 * role hooks forward role and server details to tracking.
 */
package com.dalterio.msdk.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dalterio.msdk.SJoyMSDK;
import com.dalterio.msdk.control.PlatformCore;
import com.dalterio.msdk.http.MReqPublic;
import com.dalterio.msdk.interfaces.HttpCallBack;
import com.dalterio.msdk.interfaces.LoginCallback;
import com.xf.h5pay.IXFPayCallback;
import com.xf.h5pay.XFPaySdk;
import com.xf.h5pay.bean.XFPayBean;
import com.xf.login.XFLoginInterface;
import com.xf.login.XFLoginSdk;
import com.xf.track.XFTracking;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class XianFengSDK extends PlatformCore {

    private Activity mActivity;

    /**
     * Set only by a successful library login; mUserPay refuses to pay while it is null or empty.
     */
    private String xfOpenId;

    /**
     * false for mUserLogin and true for mUserSwitch; read by the library callback and the server
     * callbacks, and set back to false once the server login succeeds or fails.
     */
    private boolean isSwitchAccount = false;

    @Override
    public void mInit(Context context) {
        // The cast makes an Activity a precondition: any other Context throws ClassCastException
        // here, before any library is initialized.
        mActivity = (Activity) context;
        sendLog("xianfeng --> init start.");

        XFLoginSdk.init(mActivity, true);
        XFPaySdk.init(mActivity, true);

        XFTracking.init(mActivity, false, true);

        sendLog("xianfeng --> init success.");
        // 回调初始化成功
        getPlatformCallBack().onInitSuccess();
    }

    @Override
    public void mUserLogin(Context context) {

        isSwitchAccount = false;

        XFTracking.onLogin();

        XFLoginSdk.onLogin(mActivity, new XFLoginInterface() {
            @Override
            public void OnLoginSuccess(int code, String appid, String token, String openid) {

                // Only LOGIN_SUCCESS goes on to the server login, and the openid is saved before
                // login2RSService; codes other than the three constants produce no callback.
                if (code == XFLoginSdk.LOGIN_SUCCESS) {
                    postEventPlatformLoginSuccess();

                    sendLog("xianfeng --> login --> success\ncode --> "
                            + code + "\nappId --> " + appid
                            + "\nopenId --> " + openid);

                    xfOpenId = openid;

                    login2RSService(mActivity, token, openid);

                } else if (code == XFLoginSdk.LOGIN_CANCEL) {
                    sendLog("xianfeng --> login --> cancel.");

                    // Cancel and failure are reported at once with the current switch flag,
                    // without a server round trip, and the flag is not reset on these paths.
                    handleLoginAndSwitchCallbackCancel(isSwitchAccount);
                } else if (code == XFLoginSdk.LOGIN_FAILURE) {
                    sendLog("xianfeng --> login --> fail.");

                    handleLoginAndSwitchCallbackFail(isSwitchAccount, "xianfeng --> login --> fail---code: "
                            + code + "---appid: " + appid + "---token: " + token + "---openid: " + openid);
                }


            }
        });
    }


    @Override
    public void mUserSwitch(Context context) {

        // The flag is set before logout and login so that every result of this flow is reported as
        // a switch.
        isSwitchAccount = true;

        // The current library session is closed before the same login flow as mUserLogin runs
        // again.
        XFLoginSdk.onLogout();

        XFTracking.onLogin();

        XFLoginSdk.onLogin(mActivity, new XFLoginInterface() {
            @Override
            public void OnLoginSuccess(int code, String appid, String token, String openid) {

                if (code == XFLoginSdk.LOGIN_SUCCESS) {
                    postEventPlatformLoginSuccess();

                    sendLog("xianfeng --> login --> success\ncode --> "
                            + code + "\nappId --> " + appid
                            + "\nopenId --> " + openid);

                    xfOpenId = openid;

                    login2RSService(mActivity, token, openid);

                } else if (code == XFLoginSdk.LOGIN_CANCEL) {
                    sendLog("xianfeng --> login --> cancel.");

                    handleLoginAndSwitchCallbackCancel(isSwitchAccount);
                } else if (code == XFLoginSdk.LOGIN_FAILURE) {

                    sendLog("xianfeng --> login --> fail.");

                    handleLoginAndSwitchCallbackFail(isSwitchAccount, "xianfeng --> login --> fail---code: "
                            + code + "---appid: " + appid + "---token: " + token + "---openid: " + openid);
                }


            }
        });

    }

    @Override
    public void mUserPay(final Context context, HashMap<String, String> params) {

        // A null or empty openid means no library login has succeeded yet, so pay fails before any
        // parsing.
        if (xfOpenId == null || TextUtils.isEmpty(xfOpenId)) {
            getPlatformCallBack().onPayFail("please login first.");
            sendLog("xianfeng --> pay fail, please login first.");
            return;
        }

        Double money = 0.00;
        Integer serverId = 0;
        String roleId = "0";
        try {
            // money and server_id must parse as numbers; a NumberFormatException reports a generic
            // pay failure and nothing reaches XFPaySdk.
            money = Double.parseDouble(params.get("money"));
            serverId = Integer.parseInt(params.get("server_id"));
            roleId = params.get("role_id");
        } catch (NumberFormatException e) {
            e.printStackTrace();

            sendLog("xianfeng --> pay occur exception. number exception -> " + e.toString());

            getPlatformCallBack().onPayFail("pay occur exception.");
            return;
        }

        String goods = params.get("order_name");
        // amount is money in hundredths, rounded: 6.5 gives Math.round(650.0) = 650, sent as
        // "650", and 1 gives "100".
        String amount = Math.round(money * 100) + "";

        // 从透传字段里面取出 appName
        String orderData = params.get("order_cch_data");

        String appName = "";
        String exern = "";

        try {
            // order_cch_data must be a JSON object with string app_name and extern; if either is
            // missing, the pay fails with the channel-parameter message before the library is
            // called.
            JSONObject jsonData = new JSONObject(orderData);

            appName = jsonData.getString("app_name");
            exern = jsonData.getString("extern");

            sendLog("支付参数：{ goods: " + goods + ",amount: " + amount + ",exern: " + exern + ",appName: " + appName + "}");
        } catch (JSONException e) {
            e.printStackTrace();
            getPlatformCallBack().onPayFail("渠道支付参数解析失败");
            return;
        }

        XFPayBean mXFPayBean = new XFPayBean();
        mXFPayBean.setAmount(amount);
        mXFPayBean.setAppname(appName);
        mXFPayBean.setExtern(exern);
        mXFPayBean.setGoods(goods);

        // On success, tracking records the order with amount parsed back to an int and an empty
        // Bundle is reported; any other code reports failure with the code and orderId.
        XFPaySdk.sdkPay(mActivity, mXFPayBean, new IXFPayCallback() {
            @Override
            public void OnPayComplete(int code, String orderId) {
                if (code == XFPaySdk.PAY_SUCCESS) {

                    XFTracking.onPay(orderId, Integer.parseInt(amount));

                    sendLog("xianfeng --> pay --> success --> orderId --> " + orderId);

                    getPlatformCallBack().onPaySuccess(new Bundle());
                } else {

                    sendLog("xianfeng --> pay --> fail --> code --> " + code);

                    getPlatformCallBack().onPayFail("xianfeng --> pay --> fail---code: " + code + "---orderId: " + orderId);
                }
            }
        });
    }


    /**
     * Exchanges the library token and openid for a server login and hands the reply to
     * mLoginSuccess, whose LoginCallback decides the outcome; only its success reports tracking
     * login and server selection.
     */
    private void login2RSService(final Activity act, final String token, final String openId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("openid", openId);

        MReqPublic.mLogin(act, mapToJson(params), new HttpCallBack() {
            @Override
            public void onSuccess(String jsonStr, String msg) {
                mLoginSuccess(jsonStr, new LoginCallback() {
                    @Override
                    public void onSuccess(Bundle bundle) {
                        // Only the token is copied from the returned bundle; other keys in it are
                        // not passed on.
                        Bundle b = new Bundle();
                        b.putString("token", bundle.getString("token"));
                        XFTracking.onLoginSuccess(openId);
                        XFTracking.onSelectServer();

                        // The current flag value is passed before it is cleared below, so the
                        // result matches the flow that started the login.
                        if (isSwitchAccount) {
                            handleLoginAndSwitchCallbackBundle(true, b);
                        } else {
                            handleLoginAndSwitchCallbackBundle(false, b);
                        }

                        isSwitchAccount = false;
                    }

                    @Override
                    public void onSwitch() {

                    }

                    @Override
                    public void onFail(String msg) {
                        if (isSwitchAccount) {
                            handleLoginAndSwitchCallbackFail(true, msg);
                        } else {
                            handleLoginAndSwitchCallbackFail(false, msg);
                        }

                        isSwitchAccount = false;
                    }
                });


            }

            @Override
            public void onFail(String errMsg) {

                // A failed server request also reports with the current flag and then clears it.
                if (isSwitchAccount) {
                    handleLoginAndSwitchCallbackFail(true, errMsg);
                } else {
                    handleLoginAndSwitchCallbackFail(false, errMsg);
                }

                isSwitchAccount = false;

            }
        }, false);

    }


    @Override
    public void mRoleCreate(final HashMap<String, String> roleInfo) {
        // After the base handling, role creation goes to tracking; when the configured app id
        // equals the fixed value, the enter-game reports are also sent one second later.
        super.mRoleCreate(roleInfo);
        final String subRoleId = roleInfo.get("roleId");
        final String subRoleName = roleInfo.get("roleName");
        final String subServerId = roleInfo.get("serverId");
        final String subServerName = roleInfo.get("serverName");

        sendLog("roleCreate={subRoleId: " + subRoleId
                + ",subRoleName: " + subRoleName
                + ",subServerId: " + subServerId
                + ",subServerName: " + subServerName + "}");

        XFTracking.onCreateRole(subServerId, subServerName, subRoleId, subRoleName);
        String app_id = SJoyMSDK.getInstance().getAppConfig(mActivity).getApp_id();

        if (app_id.equals("100196")) {

            // The 1000 ms delay is posted to the main Looper, so the enter-game calls run there
            // whatever thread calls mRoleCreate; the captured final values keep the role details
            // for the later run.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    sendLog("SDK进入游戏角色信息提交");

                    XFTracking.onEnterGame(subServerId, subServerName, subRoleId, subRoleName);

                    XFLoginSdk.onEnterGame(subServerName, subRoleName);

                }
            }, 1000);

        }
    }


    @Override
    public void mRoleEnterGame(final HashMap<String, String> roleInfo) {
        super.mRoleEnterGame(roleInfo);
        // Uses the same four role keys as mRoleCreate; a missing key is passed on as null to both
        // reports.
        final String subRoleId = roleInfo.get("roleId");
        final String subRoleName = roleInfo.get("roleName");
        final String subServerId = roleInfo.get("serverId");
        final String subServerName = roleInfo.get("serverName");
        sendLog("roleEnterGame={subRoleId: " + subRoleId
                + ",subRoleName: " + subRoleName
                + ",subServerId: " + subServerId
                + ",subServerName: " + subServerName + "}");

        XFTracking.onEnterGame(subServerId, subServerName, subRoleId, subRoleName);

        XFLoginSdk.onEnterGame(subServerName, subRoleName);

    }


    @Override
    public void mOnActivityResult(int requestCode, int resultCode, Intent data) {
        super.mOnActivityResult(requestCode, resultCode, data);

        // The base handling runs first, then the same result goes to the login library with the
        // stored Activity.
        XFLoginSdk.onActivityResult(mActivity, requestCode, resultCode, data);

    }

    @Override
    public void mOnDestroy() {
        super.mOnDestroy();


        // The tracking exit is reported before the login library is destroyed.
        XFTracking.onExit();

        XFLoginSdk.onDestroy();
    }
}
