/*
 * Shows a message detail that also carries a WeChat contact: an image fetched from a URL, a number
 * shown as text, and a button that copies that number to the clipboard. initView builds the views,
 * stores the shared request queue, wires the return and copy buttons and creates the sized dialog.
 * setMessageId stores the id and posts the detail request, and show displays the dialog. The
 * detail reply fills the text views and icon, starts the image download and sets the number text.
 * initView must run first, because loadImage uses the queue it stores and the reply and copy
 * handlers use its views.
 */
package com.xf.login.dialog;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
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
import com.android.volley.toolbox.ImageRequest;
import com.xf.login.SdkConfig;
import com.xf.login.bean.Info;
import com.xf.login.bean.LoginBean;
import com.xf.login.utlis.FastJsonRequest;
import com.xf.login.utlis.ResourceUtils;
import com.xf.login.utlis.ToastUtils;
import com.xf.login.utlis.XfUtlisApplication;

import java.util.HashMap;
import java.util.Map;

public class WechatMessageDetailDialog {

    private Context context;
    private Dialog dialog;
    private Display display;
    private LinearLayout returnLayout, contentLayout;
    private Button returnButton, wechatButton;
    private TextView titleView, msgTitleView, contentView, timeView, wechatTextView;
    private ImageView iconView, wechatIconView;
    /**
     * Set in initView from FastJsonRequest.getRequestQueue; loadImage adds its image requests to
     * it.
     */
    private RequestQueue requestQueue;

    /**
     * Sent as the "id" parameter of the detail request; it is set only through setMessageId.
     */
    private String messageId;

    public WechatMessageDetailDialog(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    public WechatMessageDetailDialog initView() {
        View view = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context,"xf_view_msg_deta_three"), null);
        contentLayout = view.findViewById(ResourceUtils.getIdId(context,"xf_ll_msg_deta_three"));
        returnLayout = view.findViewById(ResourceUtils.getIdId(context,"xf_ll_return"));
        returnButton = (Button) view.findViewById(ResourceUtils.getIdId(context,"xf_btn_return"));


        titleView = (TextView) view.findViewById(ResourceUtils.getIdId(context,"xf_tv_title"));
        msgTitleView = (TextView) view.findViewById(ResourceUtils.getIdId(context,"xf_tv_msg_title"));
        contentView = (TextView) view.findViewById(ResourceUtils.getIdId(context,"xf_text_contet"));
        timeView = (TextView) view.findViewById(ResourceUtils.getIdId(context,"xf_tv_time"));
        iconView = (ImageView) view.findViewById(ResourceUtils.getIdId(context,"xf_iv_icon"));

        wechatIconView = (ImageView) view.findViewById(ResourceUtils.getIdId(context,"xf_iv_wechat"));
        wechatTextView = (TextView) view.findViewById(ResourceUtils.getIdId(context,"xf_tv_wechat"));
        wechatButton = (Button) view.findViewById(ResourceUtils.getIdId(context,"xf_btn_wechat"));

        titleView.setText("消息详情");
        // Stored here, before any load can start, because loadImage, called from the detail reply,
        // reads it.
        requestQueue = FastJsonRequest.getRequestQueue(context);
        returnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

        // When isFastClick reports true the tap is ignored; otherwise the number is copied.
        wechatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (XfUtlisApplication.isFastClick()) {
                    return;
                }
                copyWechatNumber();
            }
        });

        // With touches outside ignored, the dialog closes through the return controls, or through
        // the back key, which Dialog handles by default.
        dialog = new Dialog(context, ResourceUtils.getStyleId(context,"WarmPromptDialogStyle"));
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        // Debug mode takes 80% of width and 75% of height, otherwise 90% and 40%; a 1080×1920
        // display gives 864×1440 or 972×768 pixels.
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
     * Loading starts here rather than in show; returns this so the call chains between initView
     * and show.
     */
    public WechatMessageDetailDialog setMessageId(String messageId) {
        this.messageId = messageId;
        loadDetail();
        return this;
    }

    /**
     * Downloads the image with Volley's ImageRequest, scaled down to fit within 300×200 pixels and
     * decoded as ARGB_8888. On success the bitmap becomes the view's image; on failure the bundled
     * float_btn_show_icon drawable takes its place.
     */
    public void loadImage(String imageUrl, final ImageView imageView){
        ImageRequest request = new ImageRequest(
                imageUrl,
                new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap bitmap) {
                        imageView.setImageBitmap(bitmap);
                    }
                }, 300, 200, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                imageView.setImageResource(ResourceUtils.getDrawableId(context,"float_btn_show_icon"));

            }
        });
        requestQueue.add(request);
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

                // The image is a second request, started only once the detail reply arrives; until
                // it finishes the view keeps the image from the layout.
                loadImage(info.getWxUrl(),wechatIconView);
                // The number text set here is what copyWechatNumber later copies.
                wechatTextView.setText(info.getWxNumber());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failure logs and tells the user; the views keep their layout text.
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

    /**
     * Copies whatever text wechatTextView holds at tap time, which is the layout's own text if the
     * detail reply has not yet arrived. It then shows a toast.
     */
    public void copyWechatNumber() {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setText(wechatTextView.getText());
        ToastUtils.show(context,"复制成功，请打开微信添加关注！");
    }
}
