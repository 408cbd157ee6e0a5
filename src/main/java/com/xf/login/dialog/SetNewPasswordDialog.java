/*
 * Last step of password recovery. It collects a new password twice, checks it locally and posts it
 * with the username and verification code to the recover-password endpoint. Callers chain
 * createView, then the setters, then show. A server success prompt leads to LoginDialog. A server
 * rejection closes this dialog and the find-account and verify dialogs. A network failure is
 * handed to XFLoginSdk.handler as a message.
 */
package com.xf.login.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.xf.login.SdkConfig;
import com.xf.login.XFLoginSdk;
import com.xf.login.bean.LoginBean;
import com.xf.login.utlis.FastJsonRequest;
import com.xf.login.utlis.ResourceUtils;
import com.xf.login.utlis.XfUtlisApplication;

import java.util.HashMap;
import java.util.Map;

public class SetNewPasswordDialog {

    private Context context;
    private Dialog dialog;
    private Display display;
    private LinearLayout contentLayout;
    private LinearLayout returnLayout;
    private Button deleteNewPasswordButton;
    private Button deleteNewPasswordAgainButton;
    private Button returnButton;
    private Button nextButton;
    private TextView titleView;
    private EditText newPasswordEdit;
    private EditText confirmPasswordEdit;
    private String loginMode;
    private String username;
    /**
     * Sent as the "verification" parameter of the recovery request.
     */
    private String verification;
    /**
     * Not sent with the request; after success it is passed to LoginDialog.setLoginType.
     */
    private String loginType;

    public SetNewPasswordDialog(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    /**
     * Inflates the layout, wires the back, clear and next buttons, adds a watcher and a length
     * filter to both password fields, and builds the Dialog. setTitle and show depend on fields
     * assigned here.
     */
    public SetNewPasswordDialog createView() {
        View view = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context, "xf_view_login_set_new_password"), null);
        contentLayout = (LinearLayout) view.findViewById(ResourceUtils.getIdId(context, "xf_ll_login_set_new_password"));
        returnLayout = (LinearLayout) view.findViewById(ResourceUtils.getIdId(context, "xf_ll_return"));
        returnButton = (Button) view.findViewById(ResourceUtils.getIdId(context, "xf_btn_return"));
        titleView = (TextView) view.findViewById(ResourceUtils.getIdId(context, "xf_tv_title"));
        deleteNewPasswordButton = (Button) view.findViewById(ResourceUtils.getIdId(context, "xf_btn_delete_new_password"));
        deleteNewPasswordAgainButton = (Button) view.findViewById(ResourceUtils.getIdId(context, "xf_btn_delete_new_password_again"));
        nextButton = (Button) view.findViewById(ResourceUtils.getIdId(context, "xf_btn_next_new_password"));
        newPasswordEdit = (EditText) view.findViewById(ResourceUtils.getIdId(context, "xf_edt_new_password"));
        confirmPasswordEdit = (EditText) view.findViewById(ResourceUtils.getIdId(context, "xf_edt_new_password_again"));
        returnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!XfUtlisApplication.isFastClick()) {
                    dialog.dismiss();
                }
            }
        });
        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!XfUtlisApplication.isFastClick()) {
                    dialog.dismiss();
                }
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!XfUtlisApplication.isFastClick()) {
                    // The checks run in order, and the first one that fails shows its prompt. The
                    // trimmed new password must be 6 to 12 characters, the confirmation must not
                    // be empty, and the two must be equal. For example, "abc12" fails on length,
                    // while "abc123" against "abc124" fails as a mismatch. Only when all three
                    // pass is submitPassword called.
                    if (newPasswordEdit.getText().toString().trim().length() > 5 && newPasswordEdit.getText().toString().trim().length() < 13) {
                        if (confirmPasswordEdit.getText().toString().trim().length() > 0) {
                            if (newPasswordEdit.getText().toString().trim().equals(confirmPasswordEdit.getText().toString().trim())) {
                                submitPassword();
                            } else {
                                // The enter listener is empty, so confirming this prompt does
                                // nothing beyond what WarmPromptDialog does itself. The input
                                // stays as it is for correction.
                                new WarmPromptDialog(context)
                                        .buildView()
                                        .setMessage("输入的新密码不一致")
                                        .setEnterListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {

                                            }
                                        })
                                        .show();
                            }
                        } else {
                            new WarmPromptDialog(context)
                                    .buildView()
                                    .setMessage("请再次输入新密码")
                                    .setEnterListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                        }
                                    })
                                    .show();
                        }
                    } else {
                        new WarmPromptDialog(context)
                                .buildView()
                                .setMessage("密码长度为6~12位")
                                .setEnterListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                    }
                                })
                                .show();
                    }
                }
            }
        });
        // Clearing the text also fires the watcher, which hides this button again.
        deleteNewPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!XfUtlisApplication.isFastClick()) {
                    newPasswordEdit.setText("");
                }
            }
        });
        deleteNewPasswordAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!XfUtlisApplication.isFastClick()) {
                    confirmPasswordEdit.setText("");
                }
            }
        });
        newPasswordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // The clear button is visible only while the field holds at least one character.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    deleteNewPasswordButton.setVisibility(View.VISIBLE);
                } else {
                    deleteNewPasswordButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only the last character is examined. If it lies outside '!' to '~' (0x21 to
                // 0x7E, printable ASCII without the space), it is removed. For example, typing a
                // space after "abc" gives "abc " and then back to "abc". For empty text,
                // substring(-1, 0) throws and the catch ignores it. The delete edits the Editable,
                // so the watcher runs again on the shorter text.
                try {
                    String text = s.toString();
                    String str = text.substring(text.length() - 1, text.length());
                    char[] ch = str.toCharArray();
                    char c = ch[0];
                    if (c < '!' || c > '~') {
                        s.delete(text.length() - 1, text.length());
                    }
                } catch (Exception e) {
                }
            }
        });
        confirmPasswordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same visibility rule for the confirmation field's clear button.
                if (s.length() > 0) {
                    deleteNewPasswordAgainButton.setVisibility(View.VISIBLE);
                } else {
                    deleteNewPasswordAgainButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same last-character check as the new-password field, including the exception
                // that is ignored on empty text.
                try {
                    String text = s.toString();
                    String str = text.substring(text.length() - 1, text.length());
                    char[] ch = str.toCharArray();
                    char c = ch[0];
                    if (c < '!' || c > '~') {
                        s.delete(text.length() - 1, text.length());
                    }
                } catch (Exception e) {
                }
            }
        });
        // Each field is capped at 12 characters, matching the upper bound that the next button
        // checks.
        newPasswordEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
        confirmPasswordEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
        dialog = new Dialog(context, ResourceUtils.getStyleId(context, "WarmPromptDialogStyle"));
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        // Debug builds use 60% of the width and 75% of the height; others use 90% and 40%. On a
        // 1080x1920 display that gives 648x1440 versus 972x768.
        if(SdkConfig.debugMode) {
            contentLayout.setLayoutParams(new FrameLayout.LayoutParams((int) (display.getWidth() * 0.6), (int) (display.getHeight() * 0.75)));
        }else {
            contentLayout.setLayoutParams(new FrameLayout.LayoutParams((int) (display.getWidth() * 0.9), (int) (display.getHeight() * 0.4)));
        }
        return this;
    }

    /**
     * titleView is assigned in createView, so this has to come after it in the chain.
     */
    public SetNewPasswordDialog setTitle(String title) {
        titleView.setText(title);
        return this;
    }

    /**
     * loginMode is not sent with the request; after success it is passed to LoginDialog.setMode.
     */
    public SetNewPasswordDialog setLoginMode(String loginMode) {
        this.loginMode = loginMode;
        return this;
    }

    public SetNewPasswordDialog setVerification(String verification) {
        this.verification = verification;
        return this;
    }

    /**
     * Sent as the "username" parameter and later set as the account in LoginDialog after success.
     */
    public SetNewPasswordDialog setUsername(String username) {
        this.username = username;
        return this;
    }

    public SetNewPasswordDialog setLoginType(String loginType) {
        this.loginType = loginType;
        return this;
    }

    /**
     * The password sent is the trimmed confirmation text. When called from the next button it
     * equals the new password, because of the match check. username and verification are whatever
     * the setters last stored.
     */
    public void submitPassword() {
        Map<String, String> headers = new HashMap<>();
        headers.put("appKey", SdkConfig.appKey);
        Map<String, String> params = new HashMap<>();
        params.put("appId", SdkConfig.appId);
        params.put("username", username);
        params.put("password", confirmPasswordEdit.getText().toString().trim());
        params.put("verification", verification);
        RequestQueue requestQueue = FastJsonRequest.getRequestQueue(context);
        FastJsonRequest request = new FastJsonRequest<>(SdkConfig.recoverPasswordUrl, LoginBean.class, new Response.Listener<LoginBean>() {
            @Override
            public void onResponse(LoginBean loginBean) {
                // An errorcode of "0" is treated as success, and the server's msg is shown in both
                // branches.
                if (loginBean.getErrorcode().equals("0")) {
                    new WarmPromptDialog(context)
                            .buildView()
                            .setMessage(loginBean.getMsg())
                            .setEnterListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // On success, confirming closes the login home, account login,
                                    // find account and verify dialogs and this one. It then opens
                                    // LoginDialog filled with the username, login mode, login
                                    // type and new password.
                                    LoginHomeDialog.dismiss();
                                    AccountLoginDialog.dismiss();
                                    FindAccountDialog.dismissDialog();
                                    LoginVerifyDialog.dismissDialog();
                                    dialog.dismiss();
                                    new LoginDialog(context)
                                            .build()
                                            .setAccount(username)
                                            .setMode(loginMode)
                                            .setPassword(confirmPasswordEdit.getText().toString().trim())
                                            .setLoginType(loginType)
                                            .show();
                                }
                            })
                            .show();
                } else {
                    // On rejection, confirming closes only the find-account and verify dialogs and
                    // this one. LoginHomeDialog and AccountLoginDialog are dismissed only in the
                    // success branch.
                    new WarmPromptDialog(context)
                            .buildView()
                            .setMessage(loginBean.getMsg())
                            .setEnterListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    FindAccountDialog.dismissDialog();
                                    LoginVerifyDialog.dismissDialog();
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A transport failure shows no prompt here. It sends message code 2, with an empty
                // Bundle, to XFLoginSdk.handler, and this dialog stays open.
                Message message = XFLoginSdk.handler.obtainMessage();
                message.setData(new Bundle());
                message.what = 2;
                XFLoginSdk.handler.sendMessage(message);
            }
        }, params,headers);
        // The initial timeout is 500 seconds, with Volley's default retries and backoff.
        request.setRetryPolicy(new DefaultRetryPolicy(500000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }

    /**
     * Uses the Dialog built in createView.
     */
    public void show() {
        dialog.show();
    }

}
