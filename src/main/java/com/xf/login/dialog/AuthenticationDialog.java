/*
 * Shows a real-name verification form in a Dialog and posts the entered name and ID number to the
 * server. Callers chain the constructor, buildView, setUsername and setExtras, then call show;
 * buildView creates the Dialog and widgets that show and every handler rely on. Confirm checks the
 * name, then the ID number, with ValidateUtils and only then calls submitAuth, which queues the
 * request on the shared Volley queue from FastJsonRequest. Cancel and a successful verification
 * both send extras to XFLoginSdk.handler as message 0 and dismiss the form; outside touches do not
 * close it and the back key is consumed.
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
import com.xf.login.utlis.ToastUtils;
import com.xf.login.utlis.ValidateUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * @description: 实名认证对话框
 */
public class AuthenticationDialog {

    /**
     * Used for inflating, resource lookups, the request queue and every prompt dialog, so it must
     * be able to host dialogs.
     */
    private Context context;
    private Dialog dialog;
    private LinearLayout authLayout;
    /**
     * Captured once in the constructor and read in buildView to size the form as fractions of the
     * screen.
     */
    private Display display;


    private Button returnButton;
    private TextView titleView;

    //姓名
    private EditText nameEdit;

    //身份证号
    private EditText idCardEdit;

    //取消按钮
    private Button cancelButton;

    //确认按钮
    private Button confirmButton;

    /**
     * Attached unchanged as the data of the message sent on cancel or success; it stays null if
     * setExtras is never called.
     */
    private Bundle extras;

    /**
     * Sent as the username parameter and read only when submitAuth runs, so setUsername must be
     * called before the user confirms.
     */
    private String username;

    /**
     * Only stores the context and the default display; nothing can be shown until buildView runs.
     */
    public AuthenticationDialog(Context context) {
        super();
        this.context = context;
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    /**
     * Sends appKey as a header, and appId, username, the trimmed ID number as cert, the trimmed
     * name and certType "1" as parameters to realNameUrl, parsing the reply into LoginBean. The
     * fields are read at tap time, so they are the values that were just validated.
     */
    private void submitAuth() {
        Map<String, String> header = new HashMap<>();
        header.put("appKey", SdkConfig.appKey);

        Map<String, String> params = new HashMap<>();
        params.put("appId", SdkConfig.appId);
        params.put("username", username);
        params.put("cert", idCardEdit.getText().toString().trim());
        params.put("name", nameEdit.getText().toString().trim());
        params.put("certType", "1");

        RequestQueue mQueue = FastJsonRequest.getRequestQueue(context);
        FastJsonRequest jsonRequest = new FastJsonRequest<LoginBean>(SdkConfig.realNameUrl, LoginBean.class,
                new Response.Listener<LoginBean>() {
                    @Override
                    public void onResponse(LoginBean response) {
                        // Only error code "0" leads to closing the dialog. Any other code shows
                        // the server message, and a failed request a toast; the form stays open
                        // for another try.
                        if (response.getErrorcode().equals("0")) {
                            WarmPromptDialog promptDialog = new WarmPromptDialog(context).buildView()
                                    .setMessage(response.getMsg())
                                    .setEnterListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            //消息返回隐藏窗口
                                            Message msg = XFLoginSdk.handler.obtainMessage();
                                            // This message carries the same what and data as the
                                            // one the cancel button sends.
                                            msg.setData(extras);
                                            msg.what = 0;
                                            XFLoginSdk.handler.sendMessage(msg);
                                            dialog.dismiss();

                                        }
                                    });

                            promptDialog.show();
                        } else {
                            // The enter button of this prompt does nothing, so the filled form
                            // stays open for the user to correct and confirm again.
                            WarmPromptDialog promptDialog = new WarmPromptDialog(context).buildView()
                                    .setMessage(response.getMsg())
                                    .setEnterListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                        }
                                    });


                            promptDialog.show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtils.show(context, "实名认证失败");
            }
        }, params, header);
        // Initial timeout 500 * 1000 = 500000 ms, one retry, backoff multiplier 1.0; Volley grows
        // the timeout by timeout * multiplier, so the retry waits 1000000 ms and a request can run
        // about 1500 s before onErrorResponse.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(500 * 1000, 1, 1.0f));
        mQueue.add(jsonRequest);
    }

    /**
     * @description: 构建实名认证界面
     */
    public AuthenticationDialog buildView() {
        // Layout and widget ids are looked up by name through ResourceUtils at runtime. This
        // method must run before show, since it creates dialog and every widget field.
        View view = LayoutInflater.from(context).
                inflate(ResourceUtils.getLayoutId(context, "xf_view_login_authentication"), null);
        //初始化控件
        authLayout = (LinearLayout) view.findViewById(ResourceUtils.getIdId(context, "xf_ll_authentication"));
        returnButton = (Button) view.findViewById(ResourceUtils.getIdId(context, "xf_btn_return"));
        titleView = (TextView) view.findViewById(ResourceUtils.getIdId(context, "xf_tv_title"));


        nameEdit = (EditText) view.findViewById(ResourceUtils.getIdId(context, "xf_edt_name"));
        idCardEdit = (EditText) view.findViewById(ResourceUtils.getIdId(context, "xf_edt_id_card"));
        cancelButton = (Button) view.findViewById(ResourceUtils.getIdId(context, "xf_btn_cancel"));
        confirmButton = (Button) view.findViewById(ResourceUtils.getIdId(context, "xf_btn_confirm"));
        // INVISIBLE hides the return button but keeps its space in the layout; this form offers no
        // return action.
        returnButton.setVisibility(View.INVISIBLE);
        titleView.setText("实名认证");
        // 取消按钮的点击事件
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //消息返回隐藏窗口
                Message msg = XFLoginSdk.handler.obtainMessage();
                msg.setData(extras);
                msg.what = 0;
                XFLoginSdk.handler.sendMessage(msg);
                dialog.dismiss();

            }
        });
        // 确认按钮的点击事件
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The name is checked before the ID number, so one tap shows at most one error
                // prompt and a bad name hides any ID-number error.
                if (ValidateUtils.isValidName(nameEdit.getText().toString().trim())) {

                    if (ValidateUtils.isValidIdCard(idCardEdit.getText().toString().trim())) {
                        submitAuth();
                    } else {
                        WarmPromptDialog promptDialog = new WarmPromptDialog(context).buildView()
                                .setMessage("身份证号码错误")
                                .setEnterListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                    }
                                });

                        promptDialog.show();
                    }
                } else {
                    WarmPromptDialog promptDialog = new WarmPromptDialog(context).buildView()
                            .setMessage("请输入正确的姓名")
                            .setEnterListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            });

                    promptDialog.show();
                }
            }
        });
        // 创建对话框
        dialog = new Dialog(context, ResourceUtils.getStyleId(context, "WarmPromptDialogStyle"));
        dialog.setContentView(view);
        // Touches outside the form do not close it.
        dialog.setCanceledOnTouchOutside(false);
        // 定义对话框的宽和高
        if (SdkConfig.debugMode) {
            // Debug mode uses 60% of the width and 75% of the height, otherwise 90% and 40%; a
            // 1080 x 1920 display gives 648 x 1440 or 972 x 768 pixels, truncated by the int cast.
            authLayout.setLayoutParams(new FrameLayout.LayoutParams(
                    (int) (display.getWidth() * 0.6),
                    (int) (display.getHeight() * 0.75)));
        } else {
            authLayout.setLayoutParams(new FrameLayout.LayoutParams(
                    (int) (display.getWidth() * 0.9),
                    (int) (display.getHeight() * 0.4)));
        }
        // 屏蔽返回键
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                // Returning true marks back-key events with repeat count 0 as handled, so a back
                // press does not dismiss the form; every other key goes on to default handling.
                return (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getRepeatCount() == 0);
            }
        });
        return this;
    }

    /**
     * Returns this so it can be chained after buildView.
     */
    public AuthenticationDialog setExtras(Bundle extras) {
        this.extras = extras;
        return this;
    }

    /**
     * 显示对话框
     *
     */
    public void show() {
        // Needs buildView first, since dialog is only created there.
        dialog.show();
    }

    /**
     * Returns this for chaining; the value is read later by submitAuth.
     */
    public AuthenticationDialog setUsername(String username) {
        this.username = username;
        return this;
    }
}
