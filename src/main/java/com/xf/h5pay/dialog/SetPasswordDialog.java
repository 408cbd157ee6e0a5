/*
 * Lets the user choose a password for an account that was verified earlier, then posts it with the
 * account, the verification code and device data to the registration URL. Callers run buildView,
 * then supply the account, account type and verification code through the chained setters, and
 * call show; setAccount writes into a view that buildView creates, so this order matters. The next
 * button checks the password length and calls submitRegistration. Its response either stores login
 * data in preferences, closes the binding flow and opens the real-name dialog, or reports the
 * server or network message through WarmPromptDialog.
 */
package com.xf.h5pay.dialog;

import android.app.Dialog;
import android.content.Context;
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
import com.android.volley.VolleyError;
import com.xf.h5pay.SdkConfig;
import com.xf.h5pay.bean.PayBean;
import com.xf.h5pay.storage.FastJsonRequest;
import com.xf.h5pay.storage.PreferencesUtil;
import com.xf.h5pay.storage.ResourceUtil;

import java.util.HashMap;
import java.util.Map;

public class SetPasswordDialog {
    private Context context;
    private Dialog dialog;
    private Display display;
    private LinearLayout contentLayout,returnLayout,showPasswordLayout;
    private Button returnButton,nextButton,deleteButton;
    private TextView titleView,accountView;
    private String account;
    private ImageView showPasswordIcon;
    private EditText passwordEdit;
    /**
     * Tracks the field's current mode and starts true to match a masked password; the
     * show-password toggle flips it together with the input type and the icon.
     */
    private boolean passwordHidden = true;
    private String verificationCode;
    /**
     * Selects the parameter name sent with the account: "1" sends it as phone, "2" as email, and
     * any other value sends neither.
     */
    private String accountType;
    /**
     * Separate from PerfectAccountDialog's timestamp but shared by every SetPasswordDialog
     * instance.
     */
    private static long lastClickTime;
    public SetPasswordDialog(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    /**
     * Same one-second throttle as in PerfectAccountDialog: a click within 1000 ms of the last
     * accepted one is rejected and does not restart the window.
     */
    public synchronized static boolean isRapidClick() {
        long time = System.currentTimeMillis();
        if (time - lastClickTime < 1000) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * Must be called before the next button is pressed, because submitRegistration reads this
     * value to choose the request field.
     */
    public SetPasswordDialog setAccountType(String accountType){
        this.accountType = accountType;
        return this;
    }

    public SetPasswordDialog buildView() {
        View view = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context,"xf_view_perfect_login_set_password"), null);

        contentLayout = (LinearLayout) view.findViewById(ResourceUtil.getViewId(context,"xf_ll_login_set_password"));
        returnLayout = (LinearLayout) view.findViewById(ResourceUtil.getViewId(context,"xf_ll_return"));
        returnButton = (Button)view.findViewById(ResourceUtil.getViewId(context,"xf_btn_return"));
        titleView = (TextView) view.findViewById(ResourceUtil.getViewId(context,"xf_tv_title"));
        accountView = (TextView) view.findViewById(ResourceUtil.getViewId(context,"xf_tv_account"));

        passwordEdit = (EditText) view.findViewById(ResourceUtil.getViewId(context,"xf_edt_login_password"));
        showPasswordLayout = (LinearLayout) view.findViewById(ResourceUtil.getViewId(context,"xf_ll_show_password"));
        showPasswordIcon = (ImageView) view.findViewById(ResourceUtil.getViewId(context,"xf_iv_show_password"));
        nextButton = (Button) view.findViewById(ResourceUtil.getViewId(context,"xf_btn_next_password"));
        deleteButton = (Button) view.findViewById(ResourceUtil.getViewId(context,"xf_btn_delete_login_password"));

        titleView.setText("完善账号");

        returnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isRapidClick()){
                    dialog.dismiss();
                }
            }
        });

        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isRapidClick()){
                    dialog.dismiss();
                }
            }
        });

        showPasswordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isRapidClick()) {
                    // Changing the input type reveals or masks the text already entered, and the
                    // icon is swapped to match the new state.
                    if (passwordHidden) {
                        passwordHidden = false;
                        passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        showPasswordIcon.setImageResource(ResourceUtil.getDrawableId(context,"xf_isyes"));
                    } else {
                        passwordHidden = true;
                        passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        showPasswordIcon.setImageResource(ResourceUtil.getDrawableId(context,"xf_isno"));
                    }
                }
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isRapidClick()) {
                    // Accepts a trimmed length of 6 to 12 characters. For example, "abc12" has
                    // length 5 and shows the length prompt, whose confirm action only closes that
                    // prompt.
                    if (passwordEdit.getText().toString().trim().length() > 5 && passwordEdit.getText().toString().trim().length() < 13) {
                        submitRegistration();
                    } else {
                        new WarmPromptDialog(context).buildView().setMessage("密码长度为6~12位").setConfirmListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        }).show();
                    }
                }
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isRapidClick()) {
                    passwordEdit.setText("");
                }
            }
        });

        passwordEdit.addTextChangedListener(new TextWatcher()
        {
            public void afterTextChanged(Editable s) {
                try {
                    // 过滤空格, 空格ASCII码值：32
                    String str = s.toString();
                    // Only the final character is checked. On empty text, substring(-1, 0) throws
                    // and the empty catch leaves the text unchanged.
                    String lastChar = str.substring(str.length() - 1, str.length());
                    char[] cs = lastChar.toCharArray();

                    // Keeps printable ASCII from '!' (33) to '~' (126), so a typed space (32) or
                    // any character above 126, such as a Chinese character, is removed right after
                    // entry. Deleting from the Editable fires this watcher again, and the new last
                    // character is then checked as well.
                    if (cs[0] < 33 || cs[0] > 126) {
                        s.delete(str.length() - 1, str.length());
                    }
                } catch (Exception e) {
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps the clear button visible only while the field has text, including after
                // deleteButton itself empties the field.
                if(s.length()>0){
                    deleteButton.setVisibility(View.VISIBLE);
                }else{
                    deleteButton.setVisibility(View.GONE);
                }
            }
        });

        // Caps input at 12 characters, the same upper bound the next button checks.
        passwordEdit.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(12)});

        // 定义Dialog布局和参数
        dialog = new Dialog(context, ResourceUtil.getStyleId(context,"WarmPromptDialogStyle"));
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        // Same sizing as PerfectAccountDialog: 60% by 75% of the screen in sandbox mode, otherwise
        // 90% by 40%.
        if(SdkConfig.sandboxMode) {
            contentLayout.setLayoutParams(new FrameLayout.LayoutParams((int) (display.getWidth() * 0.6),
                    (int) (display.getHeight() * 0.75)));
        }else{
            contentLayout.setLayoutParams(new FrameLayout.LayoutParams((int) (display.getWidth() * 0.9),
                    (int) (display.getHeight() * 0.4)));
        }
        return this;
    }

    public SetPasswordDialog setVerificationCode(String verificationCode){
        this.verificationCode = verificationCode;
        return this;
    }

    /**
     * Relies on accountView, so buildView must run first. The stored account is later sent in the
     * request and used as the prefix of preference keys.
     */
    public SetPasswordDialog setAccount(String account){
        this.account = account;
        accountView.setText("账号："+account);
        return this;
    }

    public void show() {
        dialog.show();
    }

    //提交注册信息
    public void submitRegistration(){

        // Builds the request from SdkConfig values, the fields set on this dialog and the trimmed
        // password. deviceUin is read from the "md5|kgame" preference, and "" is appended so that
        // a String is sent.
        Map<String, String> headers = new HashMap<>();
        headers.put("appKey",SdkConfig.appKey);

        Map<String, String> params = new HashMap<>();
        params.put("appId",SdkConfig.appId);
        if(accountType.equals("1")) {
            params.put("phone", account);
        }else if(accountType.equals("2")){
            params.put("email",account);
        }
        params.put("password",passwordEdit.getText().toString().trim());
        params.put("verification",verificationCode);
        params.put("packageId",SdkConfig.packageId);
        params.put("deviceId",SdkConfig.getDeviceIdentifier(context));
        params.put("deviceUin",PreferencesUtil.getValue(context,"md5|kgame","")+"");
        RequestQueue mQueue = FastJsonRequest.getRequestQueue(context);
        FastJsonRequest<PayBean> postRequest = new FastJsonRequest<PayBean>(SdkConfig.registerUrl,
                PayBean.class,new com.android.volley.Response.Listener<PayBean>() {
            @Override
            public void onResponse(final PayBean payBean) {
                // An error code of "0" counts as success. Any other code shows the server message,
                // and confirming it closes only this dialog.
                if (payBean.getErrorcode().equals("0")) {
                    new WarmPromptDialog(context).buildView().setMessage(payBean.getMsg()).setConfirmListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // "openid|kgame" is read here and again for "openId|xfyx" before the
                            // kgame keys are removed below, so moving the removals earlier would
                            // store the default value instead. The results are saved both under
                            // keys prefixed with the account and under the global "|xfyx" keys.
                            PreferencesUtil.putValue(context,account+"|openId",PreferencesUtil.getValue(context,"openid|kgame","")+"");
                            PreferencesUtil.putValue(context,account+"|token",payBean.getToken());
                            PreferencesUtil.putValue(context,account+"|nickname",account);
                            PreferencesUtil.putValue(context,"login|xfyx",Boolean.TRUE);
                            PreferencesUtil.putValue(context,"token|xfyx",payBean.getToken());
                            PreferencesUtil.putValue(context,"openId|xfyx",PreferencesUtil.getValue(context,"openid|kgame","")+"");
                            PreferencesUtil.putValue(context,"nickname|xfyx",account);
                            PreferencesUtil.removeValue(context,"nickname|kgame");
                            PreferencesUtil.removeValue(context,"openid|kgame");
                            PreferencesUtil.removeValue(context,"md5|kgame");
                            PreferencesUtil.removeValue(context,"token|kgame");
                            // Closes the whole binding flow: the static dialogs of
                            // PerfectAccountDialog and AccountBindDialog first, then this one, and
                            // then the real-name dialog opens.
                            PerfectAccountDialog.dismissDialog();
                            AccountBindDialog.dismissDialog();
                            dialog.dismiss();
                            new RealNameDialog(context).build().show();
                        }
                    }).show();
                } else {
                    new WarmPromptDialog(context).buildView().setMessage(payBean.getMsg()).setConfirmListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    }).show();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On a network failure the password dialog stays open, so the user can press next
                // again.
                new WarmPromptDialog(context).buildView().setMessage("网络错误，请稍后重试").setConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }).show();
            }
        },params,headers);
        // Each attempt has a timeout of 500 * 1000 ms (500 seconds), with one retry. Volley grows
        // the timeout by the multiplier of 1, so the retry waits up to 1000 seconds.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(500 * 1000,1,1f));
        mQueue.add(postRequest);
    }

}
