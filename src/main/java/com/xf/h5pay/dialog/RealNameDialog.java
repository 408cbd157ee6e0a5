/*
 * Shows a non-cancellable real-name form that collects a person's name and ID card number and
 * submits them for the stored user. The confirm button checks the name, then the ID number, with
 * Validator, and only then calls submitRealName. On success, confirming the prompt opens PayDialog
 * and closes this form. The back key and outside taps are blocked and the return button is hidden,
 * so cancel and a successful submit are the only ways to close it.
 */
package com.xf.h5pay.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.xf.h5pay.SdkConfig;
import com.xf.h5pay.bean.PayBean;
import com.xf.h5pay.storage.FastJsonRequest;
import com.xf.h5pay.storage.PreferencesUtil;
import com.xf.h5pay.storage.ResourceUtil;
import com.xf.h5pay.storage.Validator;

import java.util.HashMap;
import java.util.Map;

public class RealNameDialog {
    /**
     * Static, so every dismiss call closes the dialog of the most recently built instance.
     */
    private static Dialog dialog;
    private Display display;
    private Context context;
    private LinearLayout authLayout;
    private Button returnButton;
    private TextView titleView;
    private EditText nameEdit;
    private EditText idCardEdit;
    private Button cancelButton;
    private Button confirmButton;
    /**
     * Separate from AccountBindDialog's timestamp, so the two classes do not block each other's
     * clicks.
     */
    private static long lastClickTime;

    /**
     * The same one-second guard as in AccountBindDialog: a rejected click does not move the
     * timestamp.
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

    public RealNameDialog(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    /**
     * Posts the trimmed name and ID number with an ID type of "1", plus the username read from
     * preferences. Error code "0" shows the server message and, once the user confirms, moves on
     * to payment. Any other code shows the message and leaves the form open for correction.
     */
    private void submitRealName() {
        Map<String, String> headers = new HashMap<>();
        headers.put("appKey", SdkConfig.appKey);
        Map<String, String> params = new HashMap<>();
        params.put("appId", SdkConfig.appId);
        // Reads the stored value under this key with an empty-string default, and the
        // concatenation turns it into a String for the map.
        params.put("username", PreferencesUtil.getValue(context, "nickname|xfyx", "") + "");
        params.put("cert", idCardEdit.getText().toString().trim());
        params.put("name", nameEdit.getText().toString().trim());
        params.put("certType", "1"); // 1：身份证
        RequestQueue requestQueue = FastJsonRequest.getRequestQueue(context);
        FastJsonRequest request = new FastJsonRequest(SdkConfig.realNameUrl, PayBean.class, new Response.Listener<PayBean>() {
            @Override
            public void onResponse(PayBean payBean) {
                if (payBean.getErrorcode().equals("0")) { // 成功
                    new WarmPromptDialog(context).buildView()
                            .setMessage(payBean.getMsg())
                            .setConfirmListener(new OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Opens payment first, then closes the form through the static
                                    // reference.
                                    new PayDialog(context).build().show();
                                    dialog.dismiss();
                                }
                            }).show();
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
            // A network failure shows a prompt, and the form stays open.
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
        // 500,000 ms initial timeout with Volley's default retries and backoff, as in
        // AccountBindDialog.
        request.setRetryPolicy(new DefaultRetryPolicy(500000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }

    /**
     * Must run before show. Finds the views by resource name, wires the buttons, creates the
     * static dialog and sizes the panel.
     */
    public RealNameDialog build() {
        View view = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, "xf_view_perfect_login_authentication"), null);
        authLayout = view.findViewById(ResourceUtil.getViewId(context, "xf_ll_authentication"));
        returnButton = view.findViewById(ResourceUtil.getViewId(context, "xf_btn_return"));
        titleView = view.findViewById(ResourceUtil.getViewId(context, "xf_tv_title"));
        nameEdit = view.findViewById(ResourceUtil.getViewId(context, "xf_edt_name"));
        idCardEdit = view.findViewById(ResourceUtil.getViewId(context, "xf_edt_id_card"));
        cancelButton = view.findViewById(ResourceUtil.getViewId(context, "xf_btn_cancel"));
        confirmButton = view.findViewById(ResourceUtil.getViewId(context, "xf_btn_confirm"));

        // INVISIBLE, not GONE, so the hidden button still keeps its layout space.
        returnButton.setVisibility(View.INVISIBLE);
        titleView.setText("实名认证");

        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel has no rapid-click guard and closes the form at once.
                dialog.dismiss();
            }
        });
        confirmButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isRapidClick()) {
                    // The name is checked first, so with both fields wrong only the name prompt
                    // appears.
                    if (Validator.isValidName(nameEdit.getText().toString().trim())) {
                        if (Validator.isValidIdCard(idCardEdit.getText().toString().trim())) {
                            submitRealName();
                        } else {
                            new WarmPromptDialog(context).buildView()
                                    .setMessage("身份证号码错误")
                                    .setConfirmListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View view) {

                                        }
                                    }).show();
                        }
                    } else {
                        new WarmPromptDialog(context).buildView()
                                .setMessage("请输入正确的姓名")
                                .setConfirmListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View view) {

                                    }
                                }).show();
                    }
                }
            }
        });
        dialog = new Dialog(context, ResourceUtil.getStyleId(context, "WarmPromptDialogStyle"));
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        // 60% by 75% of the display in sandbox mode, otherwise 90% by 40%, as in
        // AccountBindDialog.
        if (SdkConfig.sandboxMode) { // 横屏参数
            authLayout.setLayoutParams(new FrameLayout.LayoutParams((int) (display.getWidth() * 0.6), (int) (display.getHeight() * 0.75)));
        } else {
            authLayout.setLayoutParams(new FrameLayout.LayoutParams((int) (display.getWidth() * 0.9), (int) (display.getHeight() * 0.4)));
        }
        // Swallows the back key. Both the down and up events of a single press have a repeat count
        // of 0, so both are consumed and the dialog never cancels on back. Events with a higher
        // repeat count are not consumed.
        dialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean consumed = false;
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    consumed = true;
                }
                return consumed;
            }
        });
        return this;
    }

    public void show() {
        dialog.show();
    }
}
