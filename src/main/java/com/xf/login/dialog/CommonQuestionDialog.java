/*
 * Shows the detail of one frequently asked question in a Dialog: buildView creates the views and
 * the Dialog, loadDetail stores the question id and requests the detail, and show displays it. The
 * reply writes into the question and answer text views, so buildView must run before that reply
 * arrives; loadDetail may come before or after show because the views update in place. The return
 * row and the return button both dismiss, each behind XfUtlisApplication.isFastClick.
 */
package com.xf.login.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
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
import com.xf.login.SdkConfig;
import com.xf.login.bean.Info;
import com.xf.login.bean.LoginBean;
import com.xf.login.utlis.FastJsonRequest;
import com.xf.login.utlis.ResourceUtils;
import com.xf.login.utlis.ToastUtils;
import com.xf.login.utlis.XfUtlisApplication;

import java.util.HashMap;
import java.util.Map;

public class CommonQuestionDialog {

    /**
     * Used for inflation, resource lookups, the request queue and the failure toast.
     */
    private Context context;

    private Dialog dialog;
    /**
     * Resized in buildView as a fraction of the display, so the dialog size follows the screen.
     */
    private LinearLayout contentLayout;
    private Display display;

    private LinearLayout returnLayout;

    private Button returnButton;
    private TextView titleView;



    private TextView questionView;
    private TextView answerView;

    /**
     * Set only by loadDetail and sent as the id parameter; calling fetchDetail directly first
     * sends it as null.
     */
    private String questionId;


    /**
     * Only stores the context and the default display; nothing is built until buildView runs.
     */
    public CommonQuestionDialog(Context context) {
        super();
        this.context = context;
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    /**
     * @description: 构建常见问题界面
     */
    public CommonQuestionDialog buildView() {
        View view = LayoutInflater.from(context).
                inflate(ResourceUtils.getLayoutId(context, "xf_view_common_question_deta"), null);
        //初始化控件
        contentLayout = (LinearLayout) view.findViewById(ResourceUtils.getIdId(context, "xf_ll_common_question_deta"));
        returnLayout = (LinearLayout) view.findViewById(ResourceUtils.getIdId(context, "xf_ll_return"));
        returnButton = (Button) view.findViewById(ResourceUtils.getIdId(context, "xf_btn_return"));
        titleView = (TextView) view.findViewById(ResourceUtils.getIdId(context, "xf_tv_title"));



        questionView = (TextView) view.findViewById(ResourceUtils.getIdId(context, "xf_text_questions"));
        answerView = (TextView) view.findViewById(ResourceUtils.getIdId(context, "xf_text_adasd"));

        titleView.setText("常见问题");



        // Both the return row and the button inside it close the dialog, so a tap on either works;
        // a tap that isFastClick reports as fast is dropped.
        returnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //防重复点击
                if (!XfUtlisApplication.isFastClick()) {
                    dialog.dismiss();
                }
            }
        });
        // 返回按钮的点击事件
        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //防重复点击
                if (!XfUtlisApplication.isFastClick()) {
                    dialog.dismiss();
                }
            }
        });

        // 创建对话框
        dialog = new Dialog(context, ResourceUtils.getStyleId(context, "WarmPromptDialogStyle"));
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        // 定义对话框的宽和高
        if (SdkConfig.debugMode) {
            // Debug mode uses 80% of the width and 75% of the height, otherwise 90% and 40%; a
            // 1080 x 1920 display gives 864 x 1440 or 972 x 768 pixels, truncated by the int cast.
            contentLayout.setLayoutParams(new FrameLayout.LayoutParams(
                    (int) (display.getWidth() * 0.8),
                    (int) (display.getHeight() * 0.75)));
        } else {
            contentLayout.setLayoutParams(new FrameLayout.LayoutParams(
                    (int) (display.getWidth() * 0.9),
                    (int) (display.getHeight() * 0.4)));
        }
        return this;
    }

    /**
     * Stores the id before fetching, because fetchDetail reads it from the field; returns this for
     * chaining.
     */
    public CommonQuestionDialog loadDetail(String id) {
        this.questionId=id;
        fetchDetail();
        return this;
    }


    /**
     * 获取常见问题详情
     */
    public void fetchDetail() {
        // Sends appKey as a header and appId plus the stored question id to fliIssuePlsUrl,
        // parsing the reply into LoginBean.
        Map<String, String> header = new HashMap<>();
        header.put("appKey", SdkConfig.appKey);

        Map<String, String> params = new HashMap<>();
        params.put("appId", SdkConfig.appId);
        params.put("id", questionId);

        RequestQueue mQueue = FastJsonRequest.getRequestQueue(context);
        FastJsonRequest jsonRequest = new FastJsonRequest<LoginBean>(SdkConfig.fliIssuePlsUrl, LoginBean.class,
                new Response.Listener<LoginBean>() {
                    @Override
                    public void onResponse(LoginBean response) {
                        // Only the first entry of the returned list is shown; the question line is
                        // the app name in 【】 followed by the question, so app name A and question
                        // Q give 【A】Q.
                        Info familiarIssueParticulars=response.getFamiliarIssueParticulars().get(0);
                        questionView.setText("【"+familiarIssueParticulars.getAppName()+"】"+familiarIssueParticulars.getQuestions());
                        answerView.setText(familiarIssueParticulars.getAnswer());
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure only a toast appears; the text views keep whatever they showed
                // before.
                ToastUtils.show(context, "加载失败");
            }
        }, params, header);
        // Same policy as the other requests: 500000 ms first, one retry with the timeout doubled
        // to 1000000 ms by the 1.0 multiplier.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(500 * 1000, 1, 1.0f));
        mQueue.add(jsonRequest);
    }


    /**
     * 显示对话框
     *
     */
    public void show() {
        // Needs buildView first, since dialog is only created there.
        dialog.show();
    }
}
