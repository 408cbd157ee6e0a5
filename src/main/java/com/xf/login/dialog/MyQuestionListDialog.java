/*
 * Shows the current user's support questions in a modal dialog and opens a MyQuestionDetailDialog
 * for a tapped row. createView inflates the layout, creates an empty list, starts the list request
 * and wraps that same list in an InfoListAdapter. The response listener replaces the list contents
 * and notifies the adapter. The user is identified by the openId kept in preferences.
 */
package com.xf.login.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.xf.login.SdkConfig;
import com.xf.login.adapter.InfoListAdapter;
import com.xf.login.bean.Info;
import com.xf.login.bean.LoginBean;
import com.xf.login.utlis.FastJsonRequest;
import com.xf.login.utlis.PreferenceUtils;
import com.xf.login.utlis.ResourceUtils;
import com.xf.login.utlis.ToastUtils;
import com.xf.login.utlis.XfUtlisApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyQuestionListDialog {

    private Context context;
    private Dialog dialog;
    private Display display;
    private LinearLayout contactLayout;
    private LinearLayout returnLayout;
    private ListView listView;
    private Button returnButton;
    private TextView titleView;
    private InfoListAdapter adapter;
    /**
     * This is the same instance the adapter holds. Rows change only through clear and addAll
     * followed by notifyDataSetChanged, and the list is never replaced.
     */
    private List<Info> infoList;

    public MyQuestionListDialog(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    /**
     * Must be called before show, which uses the Dialog built here. It also starts the request, so
     * each call fetches the list again.
     */
    public MyQuestionListDialog createView() {
        View view = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context, "xf_view_my_question"), null);
        contactLayout = (LinearLayout) view.findViewById(ResourceUtils.getIdId(context, "xf_ll_cotact_gm"));
        returnLayout = (LinearLayout) view.findViewById(ResourceUtils.getIdId(context, "xf_ll_return"));
        returnButton = (Button) view.findViewById(ResourceUtils.getIdId(context, "xf_btn_return"));
        titleView = (TextView) view.findViewById(ResourceUtils.getIdId(context, "xf_tv_title"));
        listView = (ListView) view.findViewById(ResourceUtils.getIdId(context, "xf_lv_my_question"));
        titleView.setText("我的问题");
        // The list exists before the request is queued, so the response listener always has a list
        // to fill.
        infoList = new ArrayList<Info>();
        loadQuestionList();
        // The adapter wraps infoList itself, which lets the listener refresh the ListView without
        // setting a new adapter.
        adapter = new InfoListAdapter(context, infoList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes infoList directly, and that row's id is passed on. The chain
                // keeps the detail dialog's required order of createView, setQuestionId and show.
                new MyQuestionDetailDialog(context).createView().setQuestionId(infoList.get(i).getId()).show();
            }
        });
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
        dialog = new Dialog(context, ResourceUtils.getStyleId(context, "WarmPromptDialogStyle"));
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        // Same sizing as the detail dialog: 80%x75% of the screen in debug mode, otherwise
        // 90%x40%.
        if(SdkConfig.debugMode) {
            contactLayout.setLayoutParams(new FrameLayout.LayoutParams((int) (display.getWidth() * 0.8), (int) (display.getHeight() * 0.75)));
        }else {
            contactLayout.setLayoutParams(new FrameLayout.LayoutParams((int) (display.getWidth() * 0.9), (int) (display.getHeight() * 0.4)));
        }
        return this;
    }

    /**
     * Sends the appKey header and the appId and openId parameters. openId comes from preferences
     * and is an empty string when nothing is stored.
     */
    public void loadQuestionList() {
        Map<String, String> headers = new HashMap<>();
        headers.put("appKey", SdkConfig.appKey);
        Map<String, String> params = new HashMap<>();
        params.put("appId", SdkConfig.appId);
        params.put("openId", (String) PreferenceUtils.get(context, "openId|xfyx", ""));
        RequestQueue requestQueue = FastJsonRequest.getRequestQueue(context);
        FastJsonRequest request = new FastJsonRequest<>(SdkConfig.issueListUrl, LoginBean.class, new Response.Listener<LoginBean>() {
            @Override
            public void onResponse(LoginBean loginBean) {
                // Clearing before addAll makes a repeated load replace the rows instead of
                // appending duplicates.
                infoList.clear();
                infoList.addAll(loginBean.getIssueList());
                adapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On failure the list keeps its previous rows, which means it stays empty if this
                // is the first load.
                ToastUtils.show(context, "加载失败");
            }
        }, params,headers);
        // The initial timeout is 500 seconds, with Volley's default retries and backoff.
        request.setRetryPolicy(new DefaultRetryPolicy(500000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }

    public void show() {
        dialog.show();
    }

}
