/*
 * Shows a small banner dialog that the user cannot cancel while it logs the user in by one of five
 * routes, then confirms the login with a second request. Callers chain build(), setMode() and the
 * credential setters, then show(), which picks the request from the mode and posts it through the
 * shared Volley queue. A successful first login stores the returned ids in preferences and in the
 * openId, userToken and nickname fields. SuccessTimer then waits about three seconds and calls
 * loginByOpenId, which either reports the bundle to XFLoginSdk.handler with what 0 or opens the
 * authentication dialog. A rejected login saves the server message, and ErrorTimer reports what 2
 * and opens the account login dialog again. The active flag is cleared by the switch-account
 * button, and it stops pending timers and the delayed fast-game step from acting once the user has
 * left.
 */
package com.xf.login.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.xf.login.XFLoginSdk;
import com.xf.login.SdkConfig;
import com.xf.login.bean.LoginBean;
import com.xf.login.utlis.FastJsonRequest;
import com.xf.login.utlis.PreferenceUtils;
import com.xf.login.utlis.ResourceUtils;

import java.util.HashMap;
import java.util.Map;

public class LoginDialog {
    /**
     * Used for resource lookups, preferences and the request queue, and to build every follow-up
     * dialog.
     */
    private Context context;

    private Dialog dialog;
    /**
     * Supplies the screen size that build() and show() scale the banner from.
     */
    private Display display;

    /**
     * Root row of the inflated view; build() resizes it to a fraction of the screen.
     */
    private LinearLayout loginLayout;
    private TextView accountText;
    private Button switchButton;

    /**
     * loginMode picks the request show() sends: "0" device, "1" username, "2" phone, "3" email,
     * "4" token. loginToken is what token login sends, and it is handed to the switch dialog.
     * loginType is only stored; its setter may also clear the device login.
     */
    private String loginMode,loginToken,loginType;
    /**
     * Request inputs. For non-device logins, account also prefixes the preference keys and becomes
     * the reported nickname.
     */
    private String account,password,verificationCode;
    /**
     * Filled by a successful first login and read later by SuccessTimer when it builds the bundle
     * for loginByOpenId.
     */
    private String openId,userToken,nickname;

    private SuccessTimer successTimer;
    private ErrorTimer errorTimer;
    /**
     * Server error text, or the fixed expired-token text, that ErrorTimer sends as msg|user.
     */
    private String message;
    /**
     * Stays true until the switch button is pressed. Both timers and the delayed fast-game
     * runnable check it, and each finished path sets it back to true before dismissing.
     */
    private boolean active = true;

    /**
     * Only keeps the context and display. build() must run before setAccount, which writes a view,
     * and before show(), which uses the dialog.
     */
    public LoginDialog(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    /**
     * Inflates the layout by resource name, creates both timers and the dialog, sizes the banner
     * and blocks the back key. It returns this so the setters can be chained.
     */
    public LoginDialog build() {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(ResourceUtils.getLayoutId(context, "xf_view_login"), null);

        loginLayout = (LinearLayout) view.findViewById(ResourceUtils.getIdId(context, "xf_ll_login"));
        accountText = (TextView) view.findViewById(ResourceUtils.getIdId(context, "xf_tv_login_account"));
        switchButton = (Button) view.findViewById(ResourceUtils.getIdId(context, "xf_btn_login_switch_account"));

        // 2 * 1500 = 3000 ms countdown ticking every 1000 ms. onTick is empty in both timers, so
        // only onFinish matters, about three seconds after start().
        successTimer = new SuccessTimer(2 * 1500, 1000);
        errorTimer = new ErrorTimer(2 * 1500, 1000);

        switchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared first so that a timer already counting, or the delayed fast-game
                // runnable, does nothing after this dialog has been replaced.
                active = false;
                // Hands the stored token on only when there is an account and a token; otherwise
                // the switch dialog gets an empty token. account must already have been set, since
                // equals is called on it.
                if (!account.equals("") && (loginToken != null)) {
                    new AccountLoginDialog(context)
                            .build()
                            .setTitle("切换账号")
                            .setSelectedAccount(account)
                            .setToken(loginToken)
                            .setLoginType("2").show();
                } else {
                    new AccountLoginDialog(context)
                            .build()
                            .setTitle("切换账号")
                            .setSelectedAccount(account)
                            .setToken("")
                            .setLoginType("2").show();
                }
                // Dismissed only after the replacement dialog has been shown.
                dialog.dismiss();
            }
        });

        int themeId = ResourceUtils.getStyleId(context, "XFLoginDialogStyle");
        dialog = new Dialog(context, themeId);
        dialog.setContentView(view);
        // Together with the back-key listener below, this leaves the user no way to close the
        // banner except the switch button.
        dialog.setCanceledOnTouchOutside(false);

        // Example: on a 1080 x 1920 display in release, the width is 0.7 * 1080 = 756 px and the
        // height is 0.06 * 1920 = 115.2, truncated to 115 px. In debugMode it is 432 by 192.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) (display.getWidth() * (SdkConfig.debugMode ? 0.4 : 0.7)),
                (int) (display.getHeight() * (SdkConfig.debugMode ? 0.1 : 0.06)));
        loginLayout.setLayoutParams(layoutParams);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returns true for the first back press so the dialog consumes it. Repeat events,
                // with a repeat count above 0, are not consumed here.
                return keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0;
            }
        });
        return this;
    }

    /**
     * Needs build() first because it writes accountText. The same value also feeds the request
     * bodies and preference keys.
     */
    public LoginDialog setAccount(String account) {
        this.account = account;
        accountText.setText(account);
        return this;
    }

    /**
     * Second step of every successful login. It sends the openId field, while the bundle and the
     * message come from SuccessTimer. On success it fills that message with the bundle and what 0.
     */
    public void loginByOpenId(final Bundle bundle, final Message message) {
        String url = SdkConfig.openIdLoginUrl;
        Map<String, String> requestHeaders = new HashMap<>();
        requestHeaders.put("appKey", SdkConfig.appKey);
        Map<String, String> requestBody = new HashMap<>();
        requestBody.put("appId", SdkConfig.appId);
        requestBody.put("packageId", SdkConfig.packageId);
        requestBody.put("openId", openId);
        // Shared queue from FastJsonRequest; every login method adds to it the same way.
        RequestQueue mQueue = FastJsonRequest.getRequestQueue(context);
        FastJsonRequest<LoginBean> fastJsonRequest = new FastJsonRequest<>(url, LoginBean.class, new Response.Listener<LoginBean>() {
            @Override
            public void onResponse(LoginBean loginBean) {
                // Error code "0": status, mode and exist then choose between reporting success
                // (what = 0 with the given bundle) and opening the authentication dialog. Every
                // path except mode "1" with exist not "1" reports success. Any other code fails
                // through ErrorTimer, like a failed login.
                if (loginBean.getErrorcode().equals("0")) {
                    if (loginBean.getStatus().equals("1")) {
                        if (loginBean.getMode().equals("1")) {
                            if (loginBean.getExist().equals("1")) {
                                message.setData(bundle);
                                message.what = 0;
                                XFLoginSdk.handler.sendMessage(message);
                                active = true;
                                dialog.dismiss();
                            } else {
                                // Account still needs authentication before the login is reported
                                LoginDialog.this.dialog.dismiss();
                                new AuthenticationDialog(context).buildView().setExtras(bundle).setUsername(nickname).show();
                            }
                        } else {
                            message.setData(bundle);
                            message.what = 0;
                            XFLoginSdk.handler.sendMessage(message);
                            active = true;
                            LoginDialog.this.dialog.dismiss();
                        }
                    } else {
                        message.setData(bundle);
                        message.what = 0;
                        XFLoginSdk.handler.sendMessage(message);
                        active = true;
                        LoginDialog.this.dialog.dismiss();
                    }
                } else {
                    // Qualified because the parameter named message shadows the String field here.
                    LoginDialog.this.message = loginBean.getMsg();
                    errorTimer.start();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Same failure report as the login requests.
                Message info = XFLoginSdk.handler.obtainMessage();
                info.setData(new Bundle());
                info.what = 2;
                XFLoginSdk.handler.sendMessage(info);
            }
        }, requestBody, requestHeaders);
        // First attempt waits up to 50 * 10000 = 500000 ms. With one retry and multiplier 1.0,
        // Volley doubles that timeout for the second attempt.
        fastJsonRequest.setRetryPolicy(new DefaultRetryPolicy(50 * 10000, 1, 1.0F));
        mQueue.add(fastJsonRequest);
    }

    /**
     * Types "1" and "2" remove the four device-login keys. A later loginByDevice then reads no
     * md5|kgame and sends an empty deviceUin. Any other type only stores the value.
     */
    public LoginDialog setLoginType(String loginType) {
        this.loginType = loginType;
        if (this.loginType.equals("1") || this.loginType.equals("2")) {
            PreferenceUtils.remove(context, "nickname|kgame");
            PreferenceUtils.remove(context, "openid|kgame");
            PreferenceUtils.remove(context, "md5|kgame");
            PreferenceUtils.remove(context, "token|kgame");
        }
        return this;
    }

    /**
     * setMode must come first: switching on a null String throws. The request goes out before the
     * dialog is visible, and its response arrives later. An unknown mode shows the dialog with no
     * request, so no timer ever dismisses it.
     */
    public void show() {
        switch (loginMode){
            case "0":
                loginByDevice();
                break;
            case "1":
                loginByUsername();
                break;
            case "2":
                loginByPhone();
                break;
            case "3":
                loginByEmail();
                break;
            case "4":
                loginByToken();
                break;
            default:
                break;
        }
        dialog.show();
        // The window gets the same fractions as the inner layout in build(), so the window and its
        // content match in size.
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = (int) (display.getWidth() * (SdkConfig.debugMode ? 0.4 : 0.7));
        layoutParams.height = (int) (display.getHeight() * (SdkConfig.debugMode ? 0.1 : 0.06));
        // Push the dialog to the top of the screen
        layoutParams.x = 0;
        // Uses the full display height as the offset, so no screen size is too tall for it.
        layoutParams.y = -display.getHeight();
        dialog.getWindow().setAttributes(layoutParams);
        // Same listener as in build(), set again on the shown dialog.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0;
            }
        });
    }

    public LoginDialog setMode(String loginMode) {
        this.loginMode = loginMode;
        return this;
    }

    /**
     * Phone login with password. On success it saves openId, token and nickname under keys
     * prefixed by the account, e.g. account "alice" gives "alice|openId", "alice|token" and
     * "alice|nickname".
     */
    public void loginByPhone() {
        String url = SdkConfig.phoneLoginUrl;
        Map<String, String> requestHeaders = new HashMap<>();
        requestHeaders.put("appKey", SdkConfig.appKey);
        Map<String, String> requestBody = new HashMap<>();
        requestBody.put("phone", account);
        requestBody.put("password", password);
        requestBody.put("deviceId", SdkConfig.getDeviceId(context));
        requestBody.put("appId", SdkConfig.appId);
        requestBody.put("packageId", SdkConfig.packageId);
        RequestQueue mQueue = FastJsonRequest.getRequestQueue(context);
        FastJsonRequest<LoginBean> fastJsonRequest = new FastJsonRequest<>(url, LoginBean.class, new Response.Listener<LoginBean>() {
            @Override
            public void onResponse(LoginBean loginBean) {
                if (loginBean.getErrorcode().equals("0")) {
                    PreferenceUtils.put(context, account + "|openId", loginBean.getOpenId());
                    PreferenceUtils.put(context, account + "|token", loginBean.getToken());
                    PreferenceUtils.put(context, account + "|nickname", account);
                    // The timer starts before the fields below are assigned. onFinish runs at
                    // least three seconds later on the same thread, so they are set by then.
                    successTimer.start();

                    openId = loginBean.getOpenId();
                    userToken = loginBean.getToken();
                    nickname = account;
                } else {
                    message = loginBean.getMsg();
                    errorTimer.start();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Transport or parse failure: it reports what 2 with an empty bundle and no
                // msg|user. Neither timer runs and the dialog is not dismissed.
                Message info = XFLoginSdk.handler.obtainMessage();
                info.setData(new Bundle());
                info.what = 2;
                XFLoginSdk.handler.sendMessage(info);
            }
        }, requestBody, requestHeaders);
        fastJsonRequest.setRetryPolicy(new DefaultRetryPolicy(50 * 10000, 1, 1.0F));
        mQueue.add(fastJsonRequest);
    }

    /**
     * Read only by loginByUsername, which sends it as "verification".
     */
    public LoginDialog setVerificationCode(String verificationCode) {
        this.verificationCode = verificationCode;
        return this;
    }

    /**
     * Same flow and keys as loginByPhone, but the account goes in the "email" field.
     */
    public void loginByEmail() {
        String url = SdkConfig.emailLoginUrl;
        Map<String, String> requestHeaders = new HashMap<>();
        requestHeaders.put("appKey", SdkConfig.appKey);
        Map<String, String> requestBody = new HashMap<>();
        requestBody.put("email", account);
        requestBody.put("password", password);
        requestBody.put("deviceId", SdkConfig.getDeviceId(context));
        requestBody.put("appId", SdkConfig.appId);
        requestBody.put("packageId", SdkConfig.packageId);
        RequestQueue mQueue = FastJsonRequest.getRequestQueue(context);
        FastJsonRequest<LoginBean> fastJsonRequest = new FastJsonRequest<>(url, LoginBean.class, new Response.Listener<LoginBean>() {
            @Override
            public void onResponse(LoginBean loginBean) {
                if (loginBean.getErrorcode().equals("0")) {
                    PreferenceUtils.put(context, account + "|openId", loginBean.getOpenId());
                    PreferenceUtils.put(context, account + "|token", loginBean.getToken());
                    PreferenceUtils.put(context, account + "|nickname", account);
                    successTimer.start();

                    openId = loginBean.getOpenId();
                    userToken = loginBean.getToken();
                    nickname = account;
                } else {
                    message = loginBean.getMsg();
                    errorTimer.start();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Message info = XFLoginSdk.handler.obtainMessage();
                info.setData(new Bundle());
                info.what = 2;
                XFLoginSdk.handler.sendMessage(info);
            }
        }, requestBody, requestHeaders);
        fastJsonRequest.setRetryPolicy(new DefaultRetryPolicy(50 * 10000, 1, 1.0F));
        mQueue.add(fastJsonRequest);
    }

    /**
     * Used by phone and email login. ErrorTimer hands it back to the account dialog for those
     * modes.
     */
    public LoginDialog setPassword(String password) {
        this.password = password;
        return this;
    }

    /**
     * Logs in with the saved loginToken instead of credentials, and must be preceded by setToken.
     */
    public void loginByToken() {
        String url = SdkConfig.tokenLoginUrl;
        Map<String, String> requestHeaders = new HashMap<>();
        requestHeaders.put("appKey", SdkConfig.appKey);
        Map<String, String> requestBody = new HashMap<>();
        requestBody.put("token", loginToken);
        requestBody.put("deviceId", SdkConfig.getDeviceId(context));
        requestBody.put("appId", SdkConfig.appId);
        requestBody.put("packageId", SdkConfig.packageId);
        RequestQueue mQueue = FastJsonRequest.getRequestQueue(context);
        FastJsonRequest<LoginBean> fastJsonRequest = new FastJsonRequest<>(url, LoginBean.class, new Response.Listener<LoginBean>() {
            @Override
            public void onResponse(LoginBean loginBean) {
                // Mode "0" is checked before the error code. Whatever the error code, three
                // seconds later it opens the fast-game dialog if the user has not switched
                // account.
                if (loginBean.getMode().equals("0")) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (active) {
                                new FastGameDialog(context)
                                        .build()
                                        .setTitle("快速游戏")
                                        .setAccountType("2")
                                        .setAccountId(PreferenceUtils.get(context, "nickname|kgame", "") + "")
                                        .show();
                                dialog.dismiss();
                            }
                        }
                    }, 3000);
                } else {
                    if (loginBean.getErrorcode().equals("0")) {
                        successTimer.start();

                        openId = loginBean.getOpenId();
                        // Keeps the token that was sent rather than one from the response.
                        userToken = loginToken;
                        nickname = account;
                    } else {
                        // Fixed failure text is used here instead of the server's msg.
                        message = "登录失效";
                        // Drop whichever stored login the expired token belongs to
                        if (loginToken.equals(PreferenceUtils.get(context, "token|kgame", "") + "")) {
                            PreferenceUtils.remove(context, "nickname|kgame");
                            PreferenceUtils.remove(context, "openid|kgame");
                            PreferenceUtils.remove(context, "md5|kgame");
                            PreferenceUtils.remove(context, "token|kgame");
                        } else {
                            PreferenceUtils.remove(context, account + "|openId");
                            PreferenceUtils.remove(context, account + "|token");
                            PreferenceUtils.remove(context, account + "|nickname");
                        }
                        errorTimer.start();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Message info = XFLoginSdk.handler.obtainMessage();
                info.setData(new Bundle());
                info.what = 2;
                XFLoginSdk.handler.sendMessage(info);
            }
        }, requestBody, requestHeaders);
        fastJsonRequest.setRetryPolicy(new DefaultRetryPolicy(50 * 10000, 1, 1.0F));
        mQueue.add(fastJsonRequest);
    }

    /**
     * Read by loginByToken and by the switch button.
     */
    public LoginDialog setToken(String loginToken) {
        this.loginToken = loginToken;
        return this;
    }

    /**
     * Username login checked with a verification code instead of a password. It writes the same
     * account-prefixed keys as phone login.
     */
    public void loginByUsername() {
        String url = SdkConfig.usernameLoginUrl;
        Map<String, String> requestHeaders = new HashMap<>();
        requestHeaders.put("appKey", SdkConfig.appKey);
        Map<String, String> requestBody = new HashMap<>();
        requestBody.put("username", account);
        requestBody.put("verification", verificationCode);
        requestBody.put("deviceId", SdkConfig.getDeviceId(context));
        requestBody.put("appId", SdkConfig.appId);
        requestBody.put("packageId", SdkConfig.packageId);
        RequestQueue mQueue = FastJsonRequest.getRequestQueue(context);
        FastJsonRequest<LoginBean> fastJsonRequest = new FastJsonRequest<>(url, LoginBean.class, new Response.Listener<LoginBean>() {
            @Override
            public void onResponse(LoginBean loginBean) {
                if (loginBean.getErrorcode().equals("0")) {
                    PreferenceUtils.put(context, account + "|openId", loginBean.getOpenId());
                    PreferenceUtils.put(context, account + "|token", loginBean.getToken());
                    PreferenceUtils.put(context, account + "|nickname", account);
                    successTimer.start();

                    openId = loginBean.getOpenId();
                    userToken = loginBean.getToken();
                    nickname = account;
                } else {
                    message = loginBean.getMsg();
                    errorTimer.start();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Message info = XFLoginSdk.handler.obtainMessage();
                info.setData(new Bundle());
                info.what = 2;
                XFLoginSdk.handler.sendMessage(info);
            }
        }, requestBody, requestHeaders);
        fastJsonRequest.setRetryPolicy(new DefaultRetryPolicy(50 * 10000, 1, 1.0F));
        mQueue.add(fastJsonRequest);
    }

    /**
     * Device login identified by deviceId plus the stored md5|kgame value, or an empty string when
     * none is stored.
     */
    public void loginByDevice() {
        String url = SdkConfig.deviceLoginUrl;
        Map<String, String> requestHeaders = new HashMap<>();
        requestHeaders.put("appKey", SdkConfig.appKey);
        Map<String, String> requestBody = new HashMap<>();
        requestBody.put("appId", SdkConfig.appId);
        requestBody.put("packageId", SdkConfig.packageId);
        requestBody.put("deviceId", SdkConfig.getDeviceId(context));
        requestBody.put("deviceUin", PreferenceUtils.get(context, "md5|kgame", "") + "");
        RequestQueue mQueue = FastJsonRequest.getRequestQueue(context);
        FastJsonRequest<LoginBean> fastJsonRequest = new FastJsonRequest<>(url, LoginBean.class, new Response.Listener<LoginBean>() {
            @Override
            public void onResponse(LoginBean loginBean) {
                if (loginBean.getErrorcode().equals("0")) {
                    // md5|kgame is written back with the value it already holds. Only nickname,
                    // openid and token come from the response here.
                    PreferenceUtils.put(context, "md5|kgame", PreferenceUtils.get(context, "md5|kgame", "") + "");
                    PreferenceUtils.put(context, "nickname|kgame", loginBean.getNickname());
                    PreferenceUtils.put(context, "openid|kgame", loginBean.getOpenId());
                    PreferenceUtils.put(context, "token|kgame", loginBean.getToken());
                    successTimer.start();

                    openId = loginBean.getOpenId();
                    userToken = loginBean.getToken();
                    // Unlike the other modes, the reported nickname comes from the server, not
                    // from account.
                    nickname = loginBean.getNickname();
                } else {
                    message = loginBean.getMsg();
                    errorTimer.start();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Message info = XFLoginSdk.handler.obtainMessage();
                info.setData(new Bundle());
                info.what = 2;
                XFLoginSdk.handler.sendMessage(info);
            }
        }, requestBody, requestHeaders);
        fastJsonRequest.setRetryPolicy(new DefaultRetryPolicy(50 * 10000, 1, 1.0F));
        mQueue.add(fastJsonRequest);
    }

    /** After a short delay, confirms the login by open id unless the user switched account. */
    private class SuccessTimer extends CountDownTimer {
        /**
         * Built once in build() with a 3000 ms span. start() is called again by each successful
         * login.
         */
        public SuccessTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            // Does nothing once the switch button has cleared active, so a login finished in the
            // background is never confirmed.
            if (active) {
                Message message = XFLoginSdk.handler.obtainMessage();
                Bundle bundle = new Bundle();
                    // Keys the bundle uses. loginByOpenId attaches this bundle to the message it
                    // sends on success, or passes it to the authentication dialog.
                    bundle.putString("openId|user", openId);
                    bundle.putString("token|user", userToken);
                    bundle.putString("nickname|user", nickname);
                loginByOpenId(bundle,message);
            }
        }
    }

    /** After a short delay, reports the failure and reopens the account login dialog. */
    private class ErrorTimer extends CountDownTimer {
        /**
         * Same 3000 ms span as SuccessTimer. It runs only after the server rejects a login, not
         * after a transport error.
         */
        public ErrorTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            // If the user already switched account, nothing is reported and no dialog is opened.
            if (active) {
                Message info = XFLoginSdk.handler.obtainMessage();
                Bundle bundle = new Bundle();
                bundle.putString("msg|user", message);
                info.setData(bundle);
                info.what = 2;
                XFLoginSdk.handler.sendMessage(info);

                // For phone and email modes, the account dialog reopens with the account and
                // password filled in and type "4". Every other mode reopens it empty with type
                // "3".
                if (loginMode.equals("2") || loginMode.equals("3")) {
                    new AccountLoginDialog(context)
                            .build()
                            .setTitle("登录示例账号")
                            .setSelectedAccount(account)
                            .setPassword(password)
                            .setLoginType("4")
                            .show();
                } else {
                    new AccountLoginDialog(context)
                            .build()
                            .setTitle("登录示例账号")
                            .setLoginType("3")
                            .show();
                }

                // Reset so the flag is true again, then the banner closes after the account dialog
                // is shown.
                active = true;
                dialog.dismiss();
            }
        }
    }
}
