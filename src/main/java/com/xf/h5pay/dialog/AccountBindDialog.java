/*
 * Runs a modal dialog that binds a phone number or email address to an account by a one-time code.
 * After build wires the views, setType picks phone ("1") or email ("2"). The get-code button calls
 * checkAccount, and a passing check calls sendVerificationCode, which starts a 60-second countdown
 * on the button and records the address the code went to. The next button then requires that same
 * address and a six-character code before verifyCode runs, and a passed check opens
 * SetPasswordDialog. A static Dialog and a static click timestamp are shared by every instance of
 * this class.
 */
package com.xf.h5pay.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.xf.h5pay.SdkConfig;
import com.xf.h5pay.bean.PayBean;
import com.xf.h5pay.storage.FastJsonRequest;
import com.xf.h5pay.storage.ResourceUtil;

import java.util.HashMap;
import java.util.Map;

public class AccountBindDialog {
    /**
     * Static, so it holds the dialog of whichever instance last called build; dismissDialog and
     * the two return listeners close that one, which need not be the instance they were created
     * in.
     */
    private static Dialog dialog;
    private Display display;
    private Context context;
    private LinearLayout verifyPhoneLayout;
    private LinearLayout returnLayout;
    private Button returnButton;
    private TextView titleView;
    private EditText phoneEdit;
    private EditText codeEdit;
    private Button deletePhoneButton;
    private Button deleteCodeButton;
    private Button getCodeButton;
    private ImageView consentImage;
    private TextView regulationsView;
    private LinearLayout regulationsLayout;
    private Button nextButton;
    private String type;
    /**
     * Created in build with a 60,000 ms span and a 1,000 ms tick, so the code button stays locked
     * for about a minute after each send.
     */
    private CodeCountDownTimer codeTimer;
    /**
     * Starts false, so the terms count as accepted until the user taps the check image. Both the
     * get-code and next buttons refuse to act while it is true.
     */
    private boolean notConsented = false; // 为true表示未勾选同意注册条款
    /**
     * True only while the code field holds exactly six characters. The code field's onTextChanged
     * recomputes it on every edit, and the next button reads it.
     */
    private boolean codeComplete = false;
    /**
     * Trimmed address from the field at the time the last send-code response arrived, and empty
     * until then. Once set, the next button requires the field to still match it, so editing the
     * address after a send blocks verification until a new code is sent.
     */
    private String sentUsername;
    /**
     * Shared by every button of every instance of this class, so a tap on one button also blocks a
     * tap on a different button within the same second.
     */
    private static long lastClickTime;

    /**
     * Accepts a click only when at least 1000 ms have passed since the last accepted one, and only
     * accepted clicks move the timestamp. Example: accepted at 0 ms, a tap at 600 ms returns true
     * and changes nothing, and a tap at 1000 ms returns false and becomes the new mark.
     * Synchronized so two threads cannot both pass the check at once.
     */
    public static synchronized boolean isRapidClick() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastClickTime < 1000) {
            return true;
        } else {
            lastClickTime = currentTime;
            return false;
        }
    }

    /**
     * Closes the most recently built dialog and does nothing if no build has run yet.
     */
    public static void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Keeps the default display so build can size the panel as a fraction of the screen.
     */
    public AccountBindDialog(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    /**
     * Must be called after build, because it writes to views that build looks up. Type "1" sets a
     * phone hint and caps input at 11 characters, and "2" sets an email hint with no length cap.
     * Any other value changes no view, and the get-code and next buttons then do nothing, since
     * they also branch only on "1" and "2".
     */
    public AccountBindDialog setType(final String type) {
        this.type = type;
        if (this.type.equals("1")) {
            phoneEdit.setHint("手机号码：点此输入");
            phoneEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
            regulationsLayout.setVisibility(View.VISIBLE);
            nextButton.setText("绑定手机号");
        } else if (this.type.equals("2")) {
            phoneEdit.setHint("邮箱：点击输入");
            regulationsLayout.setVisibility(View.VISIBLE);
            nextButton.setText("绑定邮箱");
        }
        return this;
    }

    /**
     * Inflates the layout, finds each view by resource name through ResourceUtil, attaches all
     * listeners and creates the static dialog. setType and show both rely on this having run
     * first.
     */
    public AccountBindDialog build() {
        View view = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, "xf_view_perfect_login_verify_phone"), null);
        verifyPhoneLayout = view.findViewById(ResourceUtil.getViewId(context, "xf_ll_login_verify_phone"));
        returnLayout = view.findViewById(ResourceUtil.getViewId(context, "xf_ll_return"));
        returnButton = view.findViewById(ResourceUtil.getViewId(context, "xf_btn_return"));
        titleView = view.findViewById(ResourceUtil.getViewId(context, "xf_tv_title"));
        phoneEdit = view.findViewById(ResourceUtil.getViewId(context, "xf_edt_phone"));
        codeEdit = view.findViewById(ResourceUtil.getViewId(context, "xf_edt_phone_code"));
        deletePhoneButton = view.findViewById(ResourceUtil.getViewId(context, "xf_btn_delete_phone"));
        deleteCodeButton = view.findViewById(ResourceUtil.getViewId(context, "xf_btn_delete_phone_code"));
        getCodeButton = view.findViewById(ResourceUtil.getViewId(context, "xf_btn_get_verification_code"));
        consentImage = view.findViewById(ResourceUtil.getViewId(context, "xf_iv_isconsent"));
        regulationsView = view.findViewById(ResourceUtil.getViewId(context, "xf_tv_regulations"));
        regulationsLayout = view.findViewById(ResourceUtil.getViewId(context, "xf_ll_regulations"));
        nextButton = view.findViewById(ResourceUtil.getViewId(context, "xf_btn_next"));
        titleView.setText("完善账号");
        getCodeButton.setText("获取验证码");
        // Each build makes a fresh timer, and only sendVerificationCode starts it.
        codeTimer = new CodeCountDownTimer(60000, 1000);

        returnLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The return row and the return button both just close the dialog, after the
                // shared rapid-click guard.
                if (!isRapidClick()) {
                    dialog.dismiss();
                }
            }
        });
        returnButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isRapidClick()) {
                    dialog.dismiss();
                }
            }
        });
        deletePhoneButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isRapidClick()) {
                    phoneEdit.setText("");
                }
            }
        });
        deleteCodeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isRapidClick()) {
                    codeEdit.setText("");
                }
            }
        });
        // Validates the trimmed input for the chosen type before any request. A valid value goes
        // to checkAccount, which only sends a code if the server accepts the account, and an
        // invalid one shows a prompt. While the terms are unticked, the prompt's confirm ticks
        // them instead of sending, so the user has to tap again.
        getCodeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isRapidClick()) {
                    if (!notConsented) {
                        if (type.equals("1")) {
                            if (SdkConfig.isPhoneNumber(phoneEdit.getText().toString().trim())) {
                                checkAccount();
                            } else {
                                new WarmPromptDialog(context).buildView()
                                        .setMessage("请输入正确的手机号码")
                                        .setConfirmListener(new OnClickListener() {
                                            @Override
                                            public void onClick(View view) {

                                            }
                                        }).show();
                            }
                        } else if (type.equals("2")) {
                            if (SdkConfig.isEmail(phoneEdit.getText().toString().trim())) {
                                checkAccount();
                            } else {
                                new WarmPromptDialog(context).buildView()
                                        .setMessage("请输入正确的邮箱地址")
                                        .setConfirmListener(new OnClickListener() {
                                            @Override
                                            public void onClick(View view) {

                                            }
                                        }).show();
                            }
                        }
                    } else {
                        new WarmPromptDialog(context).buildView()
                                .setMessage("请阅读并同意《青禾互娱注册条款》")
                                .setConfirmListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Confirming the terms prompt ticks the box and clears the
                                        // flag, with the same effect as tapping the check image.
                                        consentImage.setImageResource(ResourceUtil.getDrawableId(context, "xf_perfect_isyes"));
                                        notConsented = false;
                                    }
                                }).show();
                    }
                }
            }
        });
        // Before verification, the address must pass the type's format check and the code must be
        // six characters. Which address rule applies depends on whether a code was sent: with
        // sentUsername empty only the format counts, and afterwards the field must also equal
        // sentUsername. Example: after a code goes to one address and the field is edited to
        // another valid one, the user gets the invalid-address prompt.
        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isRapidClick()) {
                    if (!notConsented) {
                        if (type.equals("1")) {
                            // No send-code response has arrived yet, so there is no address to
                            // compare against.
                            if (TextUtils.isEmpty(sentUsername)) {
                                if (SdkConfig.isPhoneNumber(phoneEdit.getText().toString().trim())) {
                                    // The check is on length only, so any six characters the input
                                    // filter allowed pass, not just digits.
                                    if (codeComplete) {
                                        verifyCode();
                                    } else {
                                        new WarmPromptDialog(context).buildView()
                                                .setMessage("请输入6位数字的验证码")
                                                .setConfirmListener(new OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {

                                                    }
                                                }).show();
                                    }
                                } else {
                                    new WarmPromptDialog(context).buildView()
                                            .setMessage("请输入正确的手机号码")
                                            .setConfirmListener(new OnClickListener() {
                                                @Override
                                                public void onClick(View view) {

                                                }
                                            }).show();
                                }
                            } else {
                                // Format and match form one condition, so a mismatch shows the
                                // same wrong-number prompt as a bad format.
                                if (SdkConfig.isPhoneNumber(phoneEdit.getText().toString().trim())
                                        && phoneEdit.getText().toString().trim().equals(sentUsername)
                                ) {
                                    if (codeComplete) {
                                        verifyCode();
                                    } else {
                                        new WarmPromptDialog(context).buildView()
                                                .setMessage("请输入6位数字的验证码")
                                                .setConfirmListener(new OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {

                                                    }
                                                }).show();
                                    }
                                } else {
                                    new WarmPromptDialog(context).buildView()
                                            .setMessage("请输入正确的手机号码")
                                            .setConfirmListener(new OnClickListener() {
                                                @Override
                                                public void onClick(View view) {

                                                }
                                            }).show();
                                }
                            }
                        } else if (type.equals("2")) {
                            if (TextUtils.isEmpty(sentUsername)) {
                                if (SdkConfig.isEmail(phoneEdit.getText().toString().trim())) {
                                    if (codeComplete) {
                                        verifyCode();
                                    } else {
                                        new WarmPromptDialog(context).buildView()
                                                .setMessage("请输入6位数字的验证码")
                                                .setConfirmListener(new OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {

                                                    }
                                                }).show();
                                    }
                                } else {
                                    new WarmPromptDialog(context).buildView()
                                            .setMessage("请输入正确的邮箱地址")
                                            .setConfirmListener(new OnClickListener() {
                                                @Override
                                                public void onClick(View view) {

                                                }
                                            }).show();
                                }
                            } else {
                                // Same rule as the phone branch, with the email check in place of
                                // the phone check.
                                if (SdkConfig.isEmail(phoneEdit.getText().toString().trim())
                                        && phoneEdit.getText().toString().trim().equals(sentUsername)
                                ) {
                                    if (codeComplete) {
                                        verifyCode();
                                    } else {
                                        new WarmPromptDialog(context).buildView()
                                                .setMessage("请输入6位数字的验证码")
                                                .setConfirmListener(new OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {

                                                    }
                                                }).show();
                                    }
                                } else {
                                    new WarmPromptDialog(context).buildView()
                                            .setMessage("请输入正确的邮箱地址")
                                            .setConfirmListener(new OnClickListener() {
                                                @Override
                                                public void onClick(View view) {

                                                }
                                            }).show();
                                }
                            }
                        }
                    } else {
                        // Same terms prompt as on the get-code button; confirming ticks the box
                        // but does not continue, so the user taps next again.
                        new WarmPromptDialog(context).buildView()
                                .setMessage("请阅读并同意《青禾互娱注册条款》")
                                .setConfirmListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        consentImage.setImageResource(ResourceUtil.getDrawableId(context, "xf_perfect_isyes"));
                                        notConsented = false;
                                    }
                                }).show();
                    }
                }
            }
        });
        // Toggles the flag and swaps the image between the ticked and unticked drawables. The
        // buttons read the flag, not the image.
        consentImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isRapidClick()) {
                    if (notConsented) {
                        consentImage.setImageResource(ResourceUtil.getDrawableId(context, "xf_perfect_isyes"));
                        notConsented = false;
                    } else {
                        consentImage.setImageResource(ResourceUtil.getDrawableId(context, "xf_perfect_isno"));
                        notConsented = true;
                    }
                }
            }
        });
        // Opens the terms in a separate RegulationsDialog on top of this one.
        regulationsView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isRapidClick()) {
                    new RegulationsDialog(context).build().show();
                }
            }
        });
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}

            // The clear button is visible only while the field has text.
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if (charSequence.length() > 0) {
                    deletePhoneButton.setVisibility(View.VISIBLE);
                } else {
                    deletePhoneButton.setVisibility(View.GONE);
                }
            }

            // Checks only the last character after each change and deletes it if it lies outside
            // '!'..'~' (printable ASCII without space). The delete edits the Editable again, which
            // calls this watcher again, so a trailing run of such characters is removed one at a
            // time. A character outside the range that is not last, such as one inserted in the
            // middle, is never checked. On an empty field substring(-1, 0) throws, and the catch
            // ignores it.
            @Override
            public void afterTextChanged(Editable editable) {
                try {
                    String str = editable.toString();
                    char[] arr = str.substring(str.length() - 1, str.length()).toCharArray();
                    char c = arr[0];
                    if (!(c >= '!' && c <= '~')) {
                        editable.delete(str.length() - 1, str.length());
                    }
                } catch (Exception e) {
                    // ignore
                }

            }
        });
        // Same watcher as on the phone field, plus the codeComplete update.
        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Counts the characters after the edit, so pasting six characters at once also
                // sets the flag.
                if (charSequence.length() == 6) {
                    codeComplete = true;
                } else {
                    codeComplete = false;
                }
                if (charSequence.length() > 0) {
                    deleteCodeButton.setVisibility(View.VISIBLE);
                } else {
                    deleteCodeButton.setVisibility(View.GONE);
                }
            }

            // Same last-character filter as the phone field. A removed character fires
            // onTextChanged again, which recomputes codeComplete from the shorter text.
            @Override
            public void afterTextChanged(Editable editable) {
                try {
                    String str = editable.toString();
                    char[] arr = str.substring(str.length() - 1, str.length()).toCharArray();
                    char c = arr[0];
                    if (!(c >= '!' && c <= '~')) {
                        editable.delete(str.length() - 1, str.length());
                    }
                } catch (Exception e) {
                    // ignore
                }
            }
        });

        // Assigned to the static field, replacing any earlier instance's dialog reference.
        dialog = new Dialog(context, ResourceUtil.getStyleId(context, "WarmPromptDialogStyle"));
        dialog.setContentView(view);
        // Outside taps do not close it, and the back key keeps the Dialog's default handling.
        dialog.setCanceledOnTouchOutside(false);
        // The panel is sized as a fraction of the display: 60% by 75% in sandbox mode, otherwise
        // 90% by 40%. Example: a 1080 x 1920 display gives 972 x 768 outside sandbox mode, and the
        // int cast truncates any fraction.
        if (SdkConfig.sandboxMode) { // 横屏参数
            verifyPhoneLayout.setLayoutParams(new FrameLayout.LayoutParams((int) (display.getWidth() * 0.6), (int) (display.getHeight() * 0.75)));
        } else {
            verifyPhoneLayout.setLayoutParams(new FrameLayout.LayoutParams((int) (display.getWidth() * 0.9), (int) (display.getHeight() * 0.4)));
        }
        return this;
    }

    /**
     * Requires build first, because the static dialog is created there.
     */
    public void show() {
        dialog.show();
    }

    /**
     * Asks the server about the trimmed account. Errorcode "0" leads straight to sending a code,
     * and any other value shows the server message. A network error shows a prompt.
     */
    public void checkAccount() {
        Map<String, String> headers = new HashMap<>();
        headers.put("appKey", SdkConfig.appKey);
        Map<String, String> params = new HashMap<>();
        params.put("username", phoneEdit.getText().toString().trim());
        RequestQueue requestQueue = FastJsonRequest.getRequestQueue(context);
        FastJsonRequest request = new FastJsonRequest(SdkConfig.checkAccountUrl, PayBean.class, new Response.Listener<PayBean>() {
            @Override
            public void onResponse(PayBean payBean) {
                // 返回成功时发送验证码，否则提示返回信息
                if (payBean.getErrorcode().equals("0")) {
                    sendVerificationCode();
                } else {
                    new WarmPromptDialog(context).buildView()
                            .setMessage(payBean.getMsg())
                            .setConfirmListener(new OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                }
                            }).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                new WarmPromptDialog(context).buildView()
                        .setMessage("网络错误，请稍后重试")
                        .setConfirmListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {

                            }
                        }).show();
            }
        }, params, headers);
        // 500,000 ms initial timeout with Volley's default retry count and backoff multiplier. All
        // three requests in this class use the same policy.
        request.setRetryPolicy(new DefaultRetryPolicy(500000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }

    /**
     * The countdown starts before the request. If the request fails, the countdown stops and the
     * code button is free again.
     */
    public void sendVerificationCode() {
        // Started before the request so the button locks at once, which also blocks a second send
        // while this one is pending.
        codeTimer.start();
        Map<String, String> headers = new HashMap<>();
        headers.put("appKey", SdkConfig.appKey);
        Map<String, String> params = new HashMap<>();
        params.put("appId", SdkConfig.appId);
        params.put("username", phoneEdit.getText().toString().trim());
        RequestQueue requestQueue = FastJsonRequest.getRequestQueue(context);
        FastJsonRequest request = new FastJsonRequest(SdkConfig.sendCodeUrl, PayBean.class, new Response.Listener<PayBean>() {
            @Override
            public void onResponse(PayBean payBean) {
                // Recorded on any response, whatever its error code, from the field's text at
                // response time rather than request time.
                sentUsername = phoneEdit.getText().toString().trim();
                // Only error code "1" shows the server message, and any other code is accepted
                // silently.
                if (payBean.getErrorcode().equals("1")) {
                    new WarmPromptDialog(context).buildView()
                            .setMessage(payBean.getMsg())
                            .setConfirmListener(new OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                }
                            }).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // 请求失败时停止倒计时，按钮可以重新获取
                codeTimer.cancel();
                // cancel alone would leave the button locked with the last second shown, so
                // calling onFinish directly restores the retry text and makes the button clickable
                // again.
                codeTimer.onFinish();
                new WarmPromptDialog(context).buildView()
                        .setMessage("网络错误，请稍后重试")
                        .setConfirmListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {

                            }
                        }).show();
            }
        }, params, headers);
        request.setRetryPolicy(new DefaultRetryPolicy(500000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }

    /**
     * Sends the trimmed address and code. Error code "0" opens SetPasswordDialog with the same
     * account, code and type, any other code shows the server message, and a network error shows a
     * prompt. This method never dismisses this dialog.
     */
    public void verifyCode() {
        Map<String, String> headers = new HashMap<>();
        headers.put("appKey", SdkConfig.appKey);
        Map<String, String> params = new HashMap<>();
        params.put("appId", SdkConfig.appId);
        params.put("username", phoneEdit.getText().toString().trim());
        params.put("verification", codeEdit.getText().toString().trim());
        RequestQueue requestQueue = FastJsonRequest.getRequestQueue(context);
        FastJsonRequest request = new FastJsonRequest(SdkConfig.verifyCodeUrl, PayBean.class, new Response.Listener<PayBean>() {
            @Override
            public void onResponse(PayBean payBean) {
                if (payBean.getErrorcode().equals("0")) {
                    if (type.equals("1")) {
                        // Both branches build the same dialog, and a type other than "1" or "2"
                        // opens nothing.
                        new SetPasswordDialog(context).buildView().setAccount(phoneEdit.getText().toString().trim()).setVerificationCode(codeEdit.getText().toString().trim()).setAccountType(type).show();
                    } else if (type.equals("2")) {
                        new SetPasswordDialog(context).buildView().setAccount(phoneEdit.getText().toString().trim()).setVerificationCode(codeEdit.getText().toString().trim()).setAccountType(type).show();
                    }
                } else {
                    new WarmPromptDialog(context).buildView()
                            .setMessage(payBean.getMsg())
                            .setConfirmListener(new OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                }
                            }).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                new WarmPromptDialog(context).buildView()
                        .setMessage("网络错误，请稍后重试")
                        .setConfirmListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {

                            }
                        }).show();
            }
        }, params, headers);
        request.setRetryPolicy(new DefaultRetryPolicy(500000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }

    /**
     * An inner class, so it can reach getCodeButton of the instance that built it.
     */
    private class CodeCountDownTimer extends CountDownTimer {
        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * Also called directly from the send-code error path to unlock the button early.
         */
        @Override
        public void onFinish() {
            getCodeButton.setText("重新获取");
            getCodeButton.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            getCodeButton.setClickable(false);
            // Shows whole seconds by integer division. Example: 42,700 ms left shows 42.
            getCodeButton.setText(millisUntilFinished / 1000 + "秒");
        }
    }
}
