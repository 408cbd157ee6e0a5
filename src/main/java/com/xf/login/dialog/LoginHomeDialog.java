/*
 * Builds and runs a login home dialog with four login paths: a one-tap device login, phone or
 * email verification, and account login or account switching. buildView() must run before show()
 * or requestLogin(). It finds views by resource name, picks a device identifier, scans saved
 * preferences to decide whether the switch view is shown, wires each click to a follow-up dialog,
 * and stores the new Dialog in a static field that the static dismiss() closes. requestLogin()
 * posts the device identifier through a Volley queue and saves the returned account on success.
 * Cancellation and network errors are reported through XFLoginSdk.handler.
 */
package com.xf.login.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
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
import com.xf.login.utlis.XfUtlisApplication;
import com.xf.login.utlis.ResourceUtils;
import com.xf.login.utlis.PreferenceUtils;
import com.xf.login.utlis.CryptoUtils;
import com.xf.login.utlis.FastJsonRequest;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class LoginHomeDialog {
    /**
     * Static and shared by all instances, so each buildView() replaces it, and dismiss() or show()
     * act on the most recently built dialog.
     */
    private static Dialog dialog;
    private LinearLayout loginHomeLayout, kgameLayout, pgameLayout, zgameLayout, firstHomeLayout;
    private Display display;
    private Context context;
    private TextView secondHomeText;
    private LinearLayout returnLayout;
    private Button returnButton;
    /**
     * Sent as deviceUin by requestLogin(), so it must be set by buildView() first.
     */
    private String deviceMd5;
    private View switchView;
    private boolean switchVisible = false;

    public LoginHomeDialog(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    public static void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public LoginHomeDialog buildView() {
        View view = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context, "xf_view_login_home"), null);
        loginHomeLayout = (LinearLayout) view.findViewById(ResourceUtils.getIdId(context, "xf_ll_login_home"));
        kgameLayout = (LinearLayout) view.findViewById(ResourceUtils.getIdId(context, "kgame_first"));
        pgameLayout = (LinearLayout) view.findViewById(ResourceUtils.getIdId(context, "pgame_first"));
        zgameLayout = (LinearLayout) view.findViewById(ResourceUtils.getIdId(context, "zgame_first"));
        returnLayout = (LinearLayout) view.findViewById(ResourceUtils.getIdId(context, "xf_ll_return"));
        returnButton = (Button) view.findViewById(ResourceUtils.getIdId(context, "xf_btn_return"));
        firstHomeLayout = (LinearLayout) view.findViewById(ResourceUtils.getIdId(context, "xf_view_login_first_home"));
        secondHomeText = (TextView) view.findViewById(ResourceUtils.getIdId(context, "xf_text_login_second_home"));
        switchView = view.findViewById(ResourceUtils.getIdId(context, "xf_view_btn_switch"));

        // 优先获取已绑定的设备标识，如果没有则生成新的设备标识
        if (PreferenceUtils.contains(context, "md5|kgame")) {
            // Concatenating with "" turns the stored object into a String.
            deviceMd5 = "" + PreferenceUtils.get(context, "md5|kgame", "");
        } else {
            Date date = new Date();
            // The MD5 input is the device id followed by the current time in milliseconds, so each
            // call gives a new value. It is not saved here; the success handler in requestLogin()
            // saves it, so until one login succeeds every buildView() makes a different
            // identifier.
            deviceMd5 = CryptoUtils.md5(SdkConfig.getDeviceId(context) + String.valueOf(date.getTime()));
        }

        // 判断是否存在登录过的账号，用于显示是否显示切换账号按钮
        switchVisible = false;

        // Must run before the switchVisible check further down, which reads the flag this call
        // sets.
        checkLoggedAccounts();

        kgameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (XfUtlisApplication.isFastClick()) {
                    return;
                }
                // Blocks repeat taps until the request finishes. Both the success and error
                // callbacks enable it again.
                kgameLayout.setEnabled(false);
                requestLogin();
            }
        });

        pgameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (XfUtlisApplication.isFastClick()) {
                    return;
                }
                // Opens a separate verification dialog and leaves this one showing underneath.
                new LoginVerifyDialog(context).build().setTitle("手机登录").setGetCodeText("获取验证码").setLoginType("3").show();
            }
        });

        zgameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (XfUtlisApplication.isFastClick()) {
                    return;
                }
                new LoginVerifyDialog(context).build().setTitle("邮箱登录").setGetCodeText("获取验证码").setLoginType("4").show();
            }
        });

        secondHomeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (XfUtlisApplication.isFastClick()) {
                    return;
                }
                new AccountLoginDialog(context).build().setTitle("登录账号").setLoginType("1").show();
            }
        });

        returnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (XfUtlisApplication.isFastClick()) {
                    return;
                }
                // Unlike the account-login text above, this closes the home dialog before opening
                // the switch-account dialog.
                dialog.dismiss();
                new AccountLoginDialog(context).build().setTitle("切换账号").setLoginType("5").show();
            }
        });

        // 切换账号按钮
        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (XfUtlisApplication.isFastClick()) {
                    return;
                }
                dialog.dismiss();
                new AccountLoginDialog(context).build().setTitle("切换账号").setLoginType("5").show();
            }
        });


        // Only ever makes the view visible; otherwise it keeps whatever visibility the layout
        // gives it.
        if (switchVisible) {
            switchView.setVisibility(View.VISIBLE);
        }


        // Overwrites the static reference, so an older dialog can no longer be closed through
        // dismiss().
        dialog = new Dialog(context, ResourceUtils.getStyleId(context, "WarmPromptDialogStyle"));
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                // Sends what = 1 with an empty Bundle so the SDK handler learns the user
                // cancelled.
                Message msg = XFLoginSdk.handler.obtainMessage();
                msg.setData(new Bundle());
                msg.what = 1;
                XFLoginSdk.handler.sendMessage(msg);
            }
        });

        // 按屏幕尺寸设置Dialog布局大小
        if (SdkConfig.debugMode) {
            // Debug mode uses 60% of screen width and 75% of height; on a 1080x1920 display that
            // gives 648x1440, while the else branch gives 972x768. The int casts truncate any
            // fraction.
            loginHomeLayout.setLayoutParams(
                    new FrameLayout.LayoutParams(
                            (int) (display.getWidth() * 0.6),
                            (int) (display.getHeight() * 0.75)
                    )
            );
        } else {
            loginHomeLayout.setLayoutParams(
                    new FrameLayout.LayoutParams(
                            (int) (display.getWidth() * 0.9),
                            (int) (display.getHeight() * 0.4)
                    )
            );
        }

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // 屏蔽返回键
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    // Consumes only the first back-key event. Repeats return false and are not
                    // handled by this listener.
                    return true;
                } else {
                    return false;
                }

            }
        });

        return this;
    }

    /**
     * 开始请求快速注册
     */
    public void requestLogin() {
        // The app key travels in a header, and the app, package and device fields go in the body.
        Map<String, String> headers = new HashMap<>();
        headers.put("appKey", SdkConfig.appKey);

        Map<String, String> body = new HashMap<>();
        body.put("appId", SdkConfig.appId);
        body.put("packageId", SdkConfig.packageId);
        body.put("deviceId", SdkConfig.getDeviceId(context));
        // Uses the identifier chosen in buildView(), whether it was loaded or newly generated.
        body.put("deviceUin", deviceMd5);

        RequestQueue mQueue = FastJsonRequest.getRequestQueue(context);
        FastJsonRequest<LoginBean> loginBeanFastJsonRequest = new FastJsonRequest<LoginBean>(SdkConfig.deviceLoginUrl, LoginBean.class, new Response.Listener<LoginBean>() {
            @Override
            public void onResponse(LoginBean response) {
                // Runs before the errorcode check, so the button comes back on both success and
                // server-side failure.
                kgameLayout.setEnabled(true);
                // Only errorcode "0" counts as success; the device identifier and account data are
                // stored only then. Any other code shows the server's msg.
                if (response.getErrorcode().equals("0")) {
                    // 验证账号并返回数据成功
                    PreferenceUtils.put(context, "md5|kgame", deviceMd5);
                    // Stored under the "|kgame" keys that checkLoggedAccounts() looks for, so the
                    // next build shows the switch view.
                    PreferenceUtils.put(context, "nickname|kgame", response.getNickname());
                    PreferenceUtils.put(context, "openid|kgame", response.getOpenId());
                    PreferenceUtils.put(context, "token|kgame", response.getToken());

                    // 进入游戏
                    new FastGameDialog(context).build().setTitle("快速游戏").setAccountType("1").setAccountId(response.getNickname()).show();
                    // The quick-game dialog is shown first, then the home dialog is closed.
                    dialog.dismiss();
                } else {
                    // The enter listener does nothing itself; the prompt only shows the server's
                    // msg.
                    new WarmPromptDialog(context).buildView().setMessage(response.getMsg()).setEnterListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    }).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // A transport failure, unlike a non-zero errorcode, is reported to the SDK handler
                // as what = 2.
                Message msg = XFLoginSdk.handler.obtainMessage();
                msg.setData(new Bundle());
                msg.what = 2;
                XFLoginSdk.handler.sendMessage(msg);
                kgameLayout.setEnabled(true);
            }
        }, body, headers);
        // The timeout is 500000 ms, with one retry and a backoff multiplier of 1.0, so the retry
        // keeps the same timeout.
        loginBeanFastJsonRequest.setRetryPolicy(new DefaultRetryPolicy(500000, 1, 1.0f));
        mQueue.add(loginBeanFastJsonRequest);
    }

    public void show() {
        // Relies on buildView() having created the dialog.
        dialog.show();
    }

    /**
     * Sets switchVisible to true if a device-login nickname is stored, or if an email or phone
     * entry has both a nickname and a non-empty token.
     */
    public void checkLoggedAccounts() {
        Map<String, ?> map = PreferenceUtils.getAll(context);
        for (Map.Entry<String, ?> entry : map.entrySet()) {
            String key = entry.getKey();
            // Each key is split on "|" into a name and a kind, and the checks below read both
            // parts, so keys are expected to contain "|".
            String[] fields = key.split("\\|");

            // Example: "nickname|kgame" splits into "nickname" and "kgame", which makes the switch
            // view visible with no token check.
            if (fields[1].equals("kgame")) {
                if (fields[0].equals("nickname")) {
                    switchVisible = true;
                }
            }

            if (SdkConfig.isEmail(fields[0])) {
                if (fields[1].equals("nickname")) {
                    String tokenValue = "" + PreferenceUtils.get(context, key.split("\\|")[0] + "|token", "");
                    if (tokenValue.length() != 0)
                        switchVisible = true;
                }
            }

            if (SdkConfig.isPhoneNumber(fields[0])) {
                if (fields[1].equals("nickname")) {
                    // Same check as the email case, applied when the first part passes
                    // SdkConfig.isPhoneNumber.
                    String tokenValue = "" + PreferenceUtils.get(context, key.split("\\|")[0] + "|token", "");
                    if (tokenValue.length() != 0)
                        switchVisible = true;
                }
            }
        }
    }
}
