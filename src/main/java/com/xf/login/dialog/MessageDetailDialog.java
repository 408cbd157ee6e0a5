/*
 * Shows one message's detail in a dialog. initView inflates the layout, finds its views, sizes the
 * content area to the screen and makes both return controls dismiss the dialog. setMessageId
 * stores the id and at once posts the detail request, and show displays the dialog. The reply
 * fills the title, time, icon and content views from the first detail entry returned. initView has
 * to run before setMessageId and show, because the reply handler, the return listeners and show
 * all use the views and the dialog it creates.
 */
package com.xf.login.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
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

public class MessageDetailDialog {

    private Context context;
    private Dialog dialog;
    private Display display;
    private LinearLayout returnLayout, contentLayout;
    private Button returnButton;
    private TextView titleView, msgTitleView, contentView, timeView;
    private ImageView iconView;

    /**
     * Sent as the "id" parameter of the detail request; it is set only through setMessageId.
     */
    private String messageId;

    /**
     * Only the default display is read here, for later sizing; no views or dialog exist until
     * initView runs.
     */
    public MessageDetailDialog(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    /**
     * Returns this, so construction, view setup, loading and showing can be chained in one
     * expression, as the list dialog does.
     */
    public MessageDetailDialog initView() {
        View view = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context,"xf_view_msg_deta_one_two"), null);
        contentLayout = view.findViewById(ResourceUtils.getIdId(context,"xf_ll_msg_deta_one_two"));
        returnLayout = view.findViewById(ResourceUtils.getIdId(context,"xf_ll_return"));
        returnButton = (Button) view.findViewById(ResourceUtils.getIdId(context,"xf_btn_return"));

        titleView = (TextView) view.findViewById(ResourceUtils.getIdId(context,"xf_tv_title"));
        msgTitleView = (TextView) view.findViewById(ResourceUtils.getIdId(context,"xf_tv_msg_title"));
        contentView = (TextView) view.findViewById(ResourceUtils.getIdId(context,"xf_text_contet"));
        timeView = (TextView) view.findViewById(ResourceUtils.getIdId(context,"xf_tv_time"));
        iconView = (ImageView) view.findViewById(ResourceUtils.getIdId(context,"xf_iv_icon"));

        titleView.setText("消息详情");

        returnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When isFastClick reports true the tap is ignored and the dialog stays open.
                if (XfUtlisApplication.isFastClick()) {
                    return;
                }
                dialog.dismiss();
            }
        });

        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (XfUtlisApplication.isFastClick()) {
                    return;
                }
                dialog.dismiss();
            }
        });

        // With touches outside ignored, the dialog closes through the two return controls, or
        // through the back key, which Dialog handles by default.
        dialog = new Dialog(context, ResourceUtils.getStyleId(context,"WarmPromptDialogStyle"));
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        // Debug mode takes 80% of the display width and 75% of its height, otherwise 90% and 40%;
        // on a 1080×1920 display that is 864×1440 or 972×768 pixels.
        if (SdkConfig.debugMode) {
            contentLayout.setLayoutParams(new FrameLayout.LayoutParams(
                    (int) (display.getWidth() * 0.8),
                    (int) (display.getHeight() * 0.75)));  // 设置宽高
        }else{
            contentLayout.setLayoutParams(new FrameLayout.LayoutParams(
                    (int) (display.getWidth() * 0.9),
                    (int) (display.getHeight() * 0.4)));  // 设置宽高
        }
        return this;
    }

    /**
     * Loading starts here rather than in show, so the request can already be in flight before the
     * dialog appears.
     */
    public MessageDetailDialog setMessageId(String messageId) {
        this.messageId = messageId;
        loadDetail();
        return this;
    }

    public void loadDetail(){

        // appKey travels as a header, while appId and the message id travel as request parameters.
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("appKey", SdkConfig.appKey);
        Map<String, String> params = new HashMap<String, String>();
        params.put("appId", SdkConfig.appId);
        params.put("id", messageId);

        RequestQueue queue = FastJsonRequest.getRequestQueue(context);
        FastJsonRequest<LoginBean> request = new FastJsonRequest<LoginBean>(SdkConfig.messagePlsUrl, LoginBean.class, new Response.Listener<LoginBean>() {
            @Override
            public void onResponse(LoginBean bean) {
                // Only the first entry of the returned detail list is used.
                Info info = bean.getMessageHurdleParticulars().get(0);
                msgTitleView.setText(info.getTitle());
                timeView.setText(info.getCreateTime());
                // An appId of "0" shows the bundled float_btn_show_icon drawable as background;
                // any other value shows SdkConfig.getAppIcon(context).
                iconView.setBackground(info.getAppId().equals("0") ? context.getResources().getDrawable(ResourceUtils.getDrawableId(context,"float_btn_show_icon")): SdkConfig.getAppIcon(context));
                contentView.setText(info.getContent());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failure writes a log line and tells the user; the views keep the layout text.
                Log.i("XJBO",error.toString());
                ToastUtils.show(context, "加载失败");

            }
        }, params, headers);
        // Each attempt starts with a 500 * 1000 = 500,000 ms (500 s) timeout and is retried with
        // Volley's default retry count and backoff multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(500 * 1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(request);
    }

    /**
     * Needs initView first, since the dialog is created there.
     */
    public void show() {
        dialog.show();
    }

}
