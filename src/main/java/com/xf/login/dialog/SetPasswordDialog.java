/*
 * Shows a password-entry dialog that finishes either a registration or a password reset for an
 * account verified in an earlier step. Callers must call buildView() first: it inflates the
 * layout, wires every listener and creates the Dialog, and setTitle, setAccount and show all use
 * views or the dialog it assigns. setAccount, setVerificationCode, setAccountType and setLoginMode
 * supply the state the Next button sends. Next checks the trimmed password length, then
 * submitRegistration or submitPasswordReset posts the form through Volley. The reply decides
 * whether the flow closes other dialogs and opens a LoginDialog prefilled with the new password,
 * or only closes this step.
 */
package com.xf.login.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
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
import com.xf.login.SdkConfig;
import com.xf.login.XFLoginSdk;
import com.xf.login.bean.LoginBean;
import com.xf.login.utlis.FastJsonRequest;
import com.xf.login.utlis.PreferenceUtils;
import com.xf.login.utlis.ResourceUtils;
import com.xf.login.utlis.XfUtlisApplication;

import java.util.HashMap;
import java.util.Map;

public class SetPasswordDialog {
    /**
     * Created in buildView and dismissed by the return controls and by the request reply handlers.
     */
    private Dialog dialog;
    private Context context;
    private Display display;
    private LinearLayout llSetPassword;
    private LinearLayout llReturn;
    private Button btnReturn;
    private TextView tvTitle;
    private TextView tvAccount;
    private EditText edtPassword;
    private LinearLayout llShowPassword;
    private ImageView ivShowPassword;
    private Button btnNext;
    private Button btnDeletePassword;
    /**
     * Holds the state the show/hide toggle last applied; it starts true, so the first tap switches
     * the field to visible text.
     */
    private boolean passwordHidden = true;
    private String account;
    /**
     * Sent unchanged as the verification parameter in both requests.
     */
    private String verificationCode;
    /**
     * Chooses the request: "1" or "2" registers and anything else resets. Inside each request, "1"
     * and "3" send the account as phone, and "2" and "4" send it as email. It must be set before
     * Next is tapped, because the click handler calls equals on it.
     */
    private String accountType;
    /**
     * Passed through unchanged to the LoginDialog opened after a successful request.
     */
    private String loginMode;
    
    /**
     * Caches the default display so buildView can size the panel relative to the screen.
     */
    public SetPasswordDialog(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    /**
     * Inflates the layout, binds every view and listener, and creates the Dialog. setTitle,
     * setAccount and show rely on what it assigns, so it must be called before them. Returns this
     * for chaining.
     */
    @SuppressLint("InflateParams") public SetPasswordDialog buildView() {
        // Inflated with no parent, so the panel's size comes from the layout params set at the end
        // of this method.
        View view = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context,"xf_view_login_set_password"), null);
        llSetPassword = view.findViewById(ResourceUtils.getIdId(context,"xf_ll_login_set_password"));

        llReturn = view.findViewById(ResourceUtils.getIdId(context,"xf_ll_return"));
        btnReturn = view.findViewById(ResourceUtils.getIdId(context,"xf_btn_return"));
        tvTitle = view.findViewById(ResourceUtils.getIdId(context,"xf_tv_title"));
        tvAccount = view.findViewById(ResourceUtils.getIdId(context,"xf_tv_account"));
        edtPassword = view.findViewById(ResourceUtils.getIdId(context,"xf_edt_login_password"));
        llShowPassword = view.findViewById(ResourceUtils.getIdId(context,"xf_ll_show_password"));
        ivShowPassword = view.findViewById(ResourceUtils.getIdId(context,"xf_iv_show_password"));
        btnNext = view.findViewById(ResourceUtils.getIdId(context,"xf_btn_next_password"));
        btnDeletePassword = view.findViewById(ResourceUtils.getIdId(context,"xf_btn_delete_login_password"));

        //返回按钮
        llReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click handler here ignores the tap when XfUtlisApplication.isFastClick()
                // returns true, so a quick double tap does not act twice.
                if (!XfUtlisApplication.isFastClick()) {
                    dialog.dismiss();
                }
            }
        });
        btnReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!XfUtlisApplication.isFastClick()) {
                    dialog.dismiss();
                }
            }
        });
        //显示/隐藏密码
        llShowPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!XfUtlisApplication.isFastClick()) {
                    // Each branch combines its password variation with TYPE_CLASS_TEXT, because a
                    // variation only takes effect within an input class.
                    if (passwordHidden){
                        passwordHidden = false;
                        edtPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD|InputType.TYPE_CLASS_TEXT);
                        ivShowPassword.setImageResource(ResourceUtils.getDrawableId(context,"xf_isyes"));
                    }else {
                        passwordHidden = true;
                        edtPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD|InputType.TYPE_CLASS_TEXT);
                        ivShowPassword.setImageResource(ResourceUtils.getDrawableId(context,"xf_isno"));
                    }
                }
            }
        });
        //下一步
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check uses the trimmed text: five characters such as abc12 show the 6~12
                // prompt, while six such as abcdef proceed. The upper bound of 12 matches the
                // LengthFilter set below, so longer input cannot be entered.
                if (!XfUtlisApplication.isFastClick()) {
                    //密码限制6-12位
                    if (edtPassword.getText().toString().trim().length() > 5 && edtPassword.getText().toString().trim().length() < 13){
                        // "1" or "2" registers a new account; any other type, including "3" and
                        // "4", resets the password.
                        if (accountType.equals("1") || accountType.equals("2")){
                            submitRegistration();
                        }else {
                            submitPasswordReset();
                        }
                    }else {
                        // The prompt's enter listener does nothing, so confirming only closes the
                        // prompt and leaves this dialog open for another try.
                        new WarmPromptDialog(context).buildView()
                                .setMessage("密码长度为6~12位")
                                .setEnterListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                    }
                                }).show();
                    }
                }
            }
        });
        btnDeletePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!XfUtlisApplication.isFastClick()) {
                    // Clearing the text fires onTextChanged with length 0, which hides this button
                    // again.
                    edtPassword.setText("");
                }
            }
        });
        // Keeps the clear button in step with the content and strips disallowed characters as they
        // arrive.
        edtPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                // The clear button is visible only while the field holds text.
                if (charSequence.length() >0){
                    btnDeletePassword.setVisibility(View.VISIBLE);
                }else {
                    btnDeletePassword.setVisibility(View.GONE);
                }
            }

            // 只允许可见的 ASCII 字符，否则删除刚输入的字符
            @Override
            public void afterTextChanged(Editable editable) {

                // Any exception while editing is swallowed, and the text is left as it was.
                try {
                    String text = editable.toString();
                    // The first character outside 33 to 126 is removed, which includes space,
                    // control characters and non-ASCII, wherever it is (pasted text too). The
                    // delete fires this watcher again, which removes the next one.
                    for (int i = 0; i < text.length(); i++) {
                        char c = text.charAt(i);
                        if (c < 33 || c >126){
                            // Deleting one character and returning at once avoids reading indices
                            // that the edit has just shifted.
                            editable.delete(i,i+1);
                            return;
                        }
                    }
                }catch (Exception e){
                    return;
                }
            }
        });

        // Caps typed or pasted text at 12 characters, the same upper limit the Next check
        // enforces.
        edtPassword.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});

        //定义Dialog布局和参数
        dialog = new Dialog(context, ResourceUtils.getStyleId(context,"WarmPromptDialogStyle"));
        // Touching outside does not close the dialog; the return controls and the request replies
        // call dismiss.
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);

        // The panel size is a fraction of the default display. On a 1080×1920 display, normal mode
        // gives 972×768 and debug mode gives 648×1440.
        if(SdkConfig.debugMode){
            //调整dialog背景大小
            llSetPassword.setLayoutParams(new FrameLayout.LayoutParams((int) (display.getWidth() * 0.6),
                    (int) (display.getHeight() * 0.75)));
        }else{
            //调整dialog背景大小
            llSetPassword.setLayoutParams(new FrameLayout.LayoutParams((int) (display.getWidth() * 0.9),
                    (int) (display.getHeight() * 0.4)));
        }

        return this;
    }
    /**
     * Needs buildView first because it writes to tvTitle.
     */
    public SetPasswordDialog setTitle(String title){
        tvTitle.setText(title);
        return this;
    }
    public SetPasswordDialog setAccountType(String accountType){
        this.accountType = accountType;
        return this;
    }


    /**
     * Needs buildView first, because that is where the Dialog is created.
     */
    public void show() {
        dialog.show();
    }

    public SetPasswordDialog setLoginMode(String loginMode) {
        this.loginMode = loginMode;
        return this;
    }
    /**
     * 注册
     */
    public void submitRegistration() {

        // Posts appId, the account as phone or email, the trimmed password, the verification code,
        // packageId, deviceId and a stored deviceUin value to SdkConfig.registerUrl, with appKey
        // as a header. If the type is outside "1" to "4", neither phone nor email is sent.
        Map<String, String> headers = new HashMap<>();
        headers.put("appKey", SdkConfig.appKey);

        Map<String, String> requestParam = new HashMap<>();

        requestParam.put("appId", SdkConfig.appId);

        if (accountType.equals("1") || accountType.equals("3")){
            requestParam.put("phone", account);
        }else if (accountType.equals("2") || accountType.equals("4")){
            requestParam.put("email",account);
        }

        requestParam.put("password",edtPassword.getText().toString().trim());
        requestParam.put("verification",verificationCode);
        requestParam.put("packageId",SdkConfig.packageId);
        requestParam.put("deviceId", SdkConfig.getDeviceId(context));
        // Concatenating with an empty string sends whatever PreferenceUtils.get returns in its
        // String form.
        requestParam.put("deviceUin", "" + PreferenceUtils.get(context,"md5|kgame",""));
        RequestQueue requestQueue = FastJsonRequest.getRequestQueue(context);
        // An errorcode of "0" counts as success. Each branch shows the server's msg in a
        // WarmPromptDialog and acts only after the user confirms it.
        FastJsonRequest<LoginBean> request =
                new FastJsonRequest<>(SdkConfig.registerUrl, LoginBean.class, new Response.Listener<LoginBean>() {
                    @Override
                    public void onResponse(LoginBean loginBean) {
                        if (loginBean.getErrorcode().equals("0")){
                            new WarmPromptDialog(context).buildView()
                                    .setMessage(loginBean.getMsg())
                                    .setEnterListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Closes the earlier login-flow dialogs through their
                                            // static methods, then this one. It then opens a
                                            // LoginDialog prefilled with the account and the
                                            // password just set, re-reading the field when the
                                            // user confirms.
                                            LoginHomeDialog.dismiss();
                                            FastGameDialog.dismissDialog();
                                            FindAccountDialog.dismissDialog();
                                            LoginVerifyDialog.dismissDialog();
                                            dialog.dismiss();
                                            new LoginDialog(context).build()
                                                    .setAccount(account)
                                                    .setMode(loginMode)
                                                    .setPassword(edtPassword.getText().toString().trim())
                                                    .setLoginType(accountType)
                                                    .show();
                                        }
                                    }).show();

                        }else {
                            new WarmPromptDialog(context).buildView()
                                    .setMessage(loginBean.getMsg())
                                    .setEnterListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // On failure only the verification dialog and this one
                                            // close; the other flow dialogs are not dismissed.
                                            LoginVerifyDialog.dismissDialog();
                                            dialog.dismiss();
                                        }
                                    }).show();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Volley errors land here. The handler sends a message with what = 2 and
                        // an empty Bundle to XFLoginSdk.handler, and leaves this dialog open.
                        Message msg = XFLoginSdk.handler.obtainMessage();
                        Bundle bundle = new Bundle();
                        msg.setData(bundle);
                        msg.what = 2;
                        XFLoginSdk.handler.sendMessage(msg);
                    }
                }, requestParam, headers);
        //设置提交超时
        request.setRetryPolicy(new DefaultRetryPolicy(500000, 1, 1.0f));
        // The retry policy sets a 500,000 ms initial timeout, one retry and a backoff multiplier
        // of 1.0, then the request is queued.
        requestQueue.add(request);
    }

    public SetPasswordDialog setVerificationCode(String verificationCode) {
        this.verificationCode = verificationCode;
        return this;
    }
    /**
     * 重置密码
     */
    public void submitPasswordReset() {

        // Builds the same form as submitRegistration but without packageId and deviceUin, and
        // posts it to SdkConfig.resetPasswordUrl.
        Map<String, String> headers = new HashMap<>();
        headers.put("appKey", SdkConfig.appKey);

        Map<String, String> requestParam = new HashMap<>();

        requestParam.put("appId", SdkConfig.appId);

        if (accountType.equals("1") || accountType.equals("3")){
            requestParam.put("phone", account);
        }else if (accountType.equals("2") || accountType.equals("4")){
            requestParam.put("email",account);
        }

        requestParam.put("password",edtPassword.getText().toString().trim());
        requestParam.put("verification",verificationCode);
        requestParam.put("deviceId", SdkConfig.getDeviceId(context));
        RequestQueue requestQueue = FastJsonRequest.getRequestQueue(context);
        FastJsonRequest<LoginBean> request =
                new FastJsonRequest<>(SdkConfig.resetPasswordUrl, LoginBean.class, new Response.Listener<LoginBean>() {
                    @Override
                    public void onResponse(LoginBean loginBean) {
                        if (loginBean.getErrorcode().equals("0")){

                            new WarmPromptDialog(context).buildView()
                                    .setMessage(loginBean.getMsg())
                                    .setEnterListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Unlike registration, success here does not dismiss
                                            // FastGameDialog or FindAccountDialog before opening
                                            // the prefilled LoginDialog.
                                            LoginHomeDialog.dismiss();
                                            LoginVerifyDialog.dismissDialog();
                                            dialog.dismiss();
                                            new LoginDialog(context).build()
                                                    .setAccount(account)
                                                    .setMode(loginMode)
                                                    .setPassword(edtPassword.getText().toString().trim())
                                                    .setLoginType(accountType)
                                                    .show();
                                        }
                                    }).show();

                        }else {
                            new WarmPromptDialog(context).buildView()
                                    .setMessage(loginBean.getMsg())
                                    .setEnterListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            LoginVerifyDialog.dismissDialog();
                                            dialog.dismiss();
                                        }
                                    }).show();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Message msg = XFLoginSdk.handler.obtainMessage();
                        Bundle bundle = new Bundle();
                        msg.setData(bundle);
                        msg.what = 2;
                        XFLoginSdk.handler.sendMessage(msg);
                    }
                }, requestParam, headers);
        //设置提交超时
        request.setRetryPolicy(new DefaultRetryPolicy(500000, 1, 1.0f));
        requestQueue.add(request);
    }

    /**
     * Needs buildView first, since it also writes the account, with a label prefix, into
     * tvAccount. The stored value is what both requests and the follow-up LoginDialog use.
     */
    public SetPasswordDialog setAccount(String account) {
        this.account = account;
        tvAccount.setText("账号：" + account);
        return this;
    }
}
