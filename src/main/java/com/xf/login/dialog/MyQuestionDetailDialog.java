/*
 * Fetches one support question from the issue-detail endpoint and shows it in a modal dialog.
 * Callers chain createView, setQuestionId and show. createView inflates the layout, finds every
 * view and builds the Dialog. setQuestionId stores the id and starts the request at once, and the
 * response listener writes into the text views, so createView must run first. The dialog can
 * appear before the request finishes and is filled in when the answer arrives.
 */
package com.xf.login.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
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
import com.xf.login.utlis.PreferenceUtils;
import com.xf.login.utlis.ResourceUtils;
import com.xf.login.utlis.ToastUtils;
import com.xf.login.utlis.XfUtlisApplication;

import java.util.HashMap;
import java.util.Map;

public class MyQuestionDetailDialog {

    private Context context;
    private Dialog dialog;
    /**
     * Default display captured at construction; createView reads its width and height to size the
     * content layout.
     */
    private Display display;
    private LinearLayout contactLayout;
    private LinearLayout returnLayout;
    private Button returnButton;
    private TextView titleView;
    private TextView nameView;
    private TextView idView;
    private TextView serviceView;
    private TextView playerNameView;
    private TextView timeView;
    private TextView answerView;
    private TextView dataView;
    /**
     * Sent as the "id" request parameter; it is assigned only through setQuestionId.
     */
    private String questionId;

    public MyQuestionDetailDialog(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    /**
     * Every view is looked up by resource name through ResourceUtils rather than by a generated R
     * id. The fields set here are used later by setQuestionId, loadDetail's listener and show, so
     * this method has to run before any of them.
     */
    public MyQuestionDetailDialog createView() {
        View view = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context, "xf_view_my_question_deta"), null);
        contactLayout = (LinearLayout) view.findViewById(ResourceUtils.getIdId(context, "xf_ll_cotact_gm"));
        returnLayout = (LinearLayout) view.findViewById(ResourceUtils.getIdId(context, "xf_ll_return"));
        returnButton = (Button) view.findViewById(ResourceUtils.getIdId(context, "xf_btn_return"));
        titleView = (TextView) view.findViewById(ResourceUtils.getIdId(context, "xf_tv_title"));
        nameView = (TextView) view.findViewById(ResourceUtils.getIdId(context, "xf_tv_name"));
        idView = (TextView) view.findViewById(ResourceUtils.getIdId(context, "xf_tv_id"));
        serviceView = (TextView) view.findViewById(ResourceUtils.getIdId(context, "xf_tv_service"));
        playerNameView = (TextView) view.findViewById(ResourceUtils.getIdId(context, "xf_tv_pname"));
        timeView = (TextView) view.findViewById(ResourceUtils.getIdId(context, "xf_tv_time"));
        answerView = (TextView) view.findViewById(ResourceUtils.getIdId(context, "xf_tv_answer"));
        dataView = (TextView) view.findViewById(ResourceUtils.getIdId(context, "xf_tv_data"));
        titleView.setText("我的问题");
        returnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap is acted on only when isFastClick returns false. The back button below
                // uses the same guard, so both controls close the dialog in the same way.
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
        // Touches outside the window do not cancel it, so the dialog closes through the two back
        // controls or the system back key.
        dialog = new Dialog(context, ResourceUtils.getStyleId(context, "WarmPromptDialogStyle"));
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        // Debug builds get 80% of the screen width and 75% of its height; others get 90% and 40%.
        // On a 1080x1920 display that gives 864x1440 versus 972x768.
        if(SdkConfig.debugMode) {
            contactLayout.setLayoutParams(new FrameLayout.LayoutParams((int) (display.getWidth() * 0.8), (int) (display.getHeight() * 0.75)));
        }else {
            contactLayout.setLayoutParams(new FrameLayout.LayoutParams((int) (display.getWidth() * 0.9), (int) (display.getHeight() * 0.4)));
        }
        return this;
    }

    /**
     * Returns this so the call chain can continue into show. The detail request is already queued
     * when it returns.
     */
    public MyQuestionDetailDialog setQuestionId(String questionId) {
        this.questionId = questionId;
        loadDetail();
        return this;
    }

    /**
     * Sends the appKey header and the appId and id parameters through the shared FastJsonRequest
     * queue, and parses the reply into LoginBean.
     */
    public void loadDetail() {
        Map<String, String> headers = new HashMap<>();
        headers.put("appKey", SdkConfig.appKey);
        Map<String, String> params = new HashMap<>();
        params.put("appId", SdkConfig.appId);
        params.put("id", questionId);
        RequestQueue requestQueue = FastJsonRequest.getRequestQueue(context);
        FastJsonRequest request = new FastJsonRequest<>(SdkConfig.issueDetailUrl, LoginBean.class, new Response.Listener<LoginBean>() {
            @Override
            public void onResponse(LoginBean loginBean) {
                // Only the first entry of the issue particulars list is shown.
                Info issue = loginBean.getIssueParticulars().get(0);
                nameView.setText(issue.getPackageName());
                // This field shows the nickname stored under the preference key, or an empty
                // string when none is stored, not the question id.
                idView.setText((String)PreferenceUtils.get(context, "nickname|xfyx", ""));
                serviceView.setText(issue.getServerName());
                playerNameView.setText(issue.getPlayerName());
                // Status "1" shows the finish time and the result text in grey (#ff555555). Any
                // other status shows the creation time and the pending text in a red tone
                // (#ffee908a).
                if(issue.getStatus().equals("1")){
                    timeView.setText(issue.getFinishTime());
                    answerView.setText(issue.getResult());
                    answerView.setTextColor(Color.parseColor("#ff555555"));
                }else {
                    timeView.setText(issue.getCreateTime());
                    answerView.setText("未处理");
                    answerView.setTextColor(Color.parseColor("#ffee908a"));
                }
                dataView.setText(issue.getDescribes());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On failure only a toast appears, and the views keep whatever text the layout
                // gave them.
                ToastUtils.show(context, "加载失败");
            }
        }, params,headers);
        // The initial timeout is 500000 ms, which is 500 seconds, with Volley's default retry
        // count and backoff multiplier.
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
