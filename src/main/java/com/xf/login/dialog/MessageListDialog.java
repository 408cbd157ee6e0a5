/*
 * Shows a tabbed message list in a dialog. There are three list views, only the one for the
 * selected tab visible, and all three adapters read one shared list. selectTab sets button colours
 * and list visibility and calls loadMessages, whose reply refills the shared list and notifies the
 * adapter for that type. Tapping a row opens a detail dialog for that row's id. The mark-all-read
 * handler posts to a read endpoint and then selects tab 2, which reloads it. initView must run
 * before show, since it builds the views, adapters and dialog, and it selects tab 1 itself, so the
 * first load starts during setup.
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
import com.xf.login.adapter.MsgItemOneAdapter;
import com.xf.login.adapter.MsgItemThreeAdapter;
import com.xf.login.adapter.MsgItemTwoAdapter;
import com.xf.login.bean.Info;
import com.xf.login.bean.LoginBean;
import com.xf.login.utlis.FastJsonRequest;
import com.xf.login.utlis.ResourceUtils;
import com.xf.login.utlis.ToastUtils;
import com.xf.login.utlis.XfUtlisApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageListDialog {

    private Context context;
    private Dialog dialog;
    private Display display;
    private LinearLayout returnLayout, contentLayout;
    /**
     * The three type buttons choose tabs "1", "2" and "3"; allReadButton triggers markAllRead.
     */
    private Button returnButton, type1Button, type2Button, type3Button, allReadButton;
    private TextView titleView;
    /**
     * Each list view has its own adapter and row click target, but all read the same messages
     * list; visibility decides which one is seen.
     */
    private ListView firstListView, secondListView, thirdListView;
    private MsgItemOneAdapter firstAdapter;
    private MsgItemTwoAdapter secondAdapter;
    private MsgItemThreeAdapter thirdAdapter;
    private List<Info> messages;
    /**
     * Holds the value last passed to selectTab. It starts as null, so the first selectTab call
     * always counts as a switch and stores its tab.
     */
    private String selectedTab;
    public MessageListDialog(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    /**
     * Builds the views, selects tab 1, creates the adapters and wires every click, then creates
     * and sizes the dialog; returns this for chaining.
     */
    public MessageListDialog initView() {
        View view = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context,"xf_view_msg"), null);
        contentLayout = view.findViewById(ResourceUtils.getIdId(context,"xf_ll_msg"));
        returnLayout = view.findViewById(ResourceUtils.getIdId(context,"xf_ll_return"));
        returnButton = (Button) view.findViewById(ResourceUtils.getIdId(context,"xf_btn_return"));
        titleView = (TextView) view.findViewById(ResourceUtils.getIdId(context,"xf_tv_title"));
        firstListView = (ListView) view.findViewById(ResourceUtils.getIdId(context,"xf_lv_my_msg_one"));
        secondListView = (ListView) view.findViewById(ResourceUtils.getIdId(context,"xf_lv_my_msg_two"));
        thirdListView = (ListView) view.findViewById(ResourceUtils.getIdId(context,"xf_lv_my_msg_three"));

        type1Button = (Button) view.findViewById(ResourceUtils.getIdId(context,"xf_btn_type1"));
        type2Button = (Button) view.findViewById(ResourceUtils.getIdId(context,"xf_btn_type2"));
        type3Button = (Button) view.findViewById(ResourceUtils.getIdId(context,"xf_btn_type3"));
        allReadButton = (Button) view.findViewById(ResourceUtils.getIdId(context,"xf_btn_allread"));

        titleView.setText("消息");

        // This one list backs all three adapters. It holds only the shown tab's rows: a tab switch
        // empties it, and a successful load of the shown tab replaces its whole contents.
        messages = new ArrayList<Info>();

        // Runs before any adapter exists, so selectTab skips notifying them (firstAdapter is still
        // null) but still colours the buttons, shows the first list and starts the tab "1"
        // request. The reply handler looks up firstAdapter only when it runs, not now.
        selectTab("1");

        // The adapter is given the shared list itself, so later clear and addAll calls change what
        // it shows once it is notified.
        firstAdapter = new MsgItemOneAdapter(context, messages);
        firstListView.setAdapter(firstAdapter);
        firstListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // position indexes the shared list, which holds the shown tab's rows. Tabs 1 and 2
                // open MessageDetailDialog, and tab 3 opens WechatMessageDetailDialog.
                new MessageDetailDialog(context).initView().setMessageId(messages.get(position).getId()).show();
            }
        });

        secondAdapter = new MsgItemTwoAdapter(context, messages);
        secondListView.setAdapter(secondAdapter);
        secondListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // As with the first list, position indexes the shared list, and the row's id is
                // passed to a new detail dialog that fetches the detail itself.
                new MessageDetailDialog(context).initView().setMessageId(messages.get(position).getId()).show();
            }
        });

        thirdAdapter = new MsgItemThreeAdapter(context, messages);
        thirdListView.setAdapter(thirdAdapter);
        thirdListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                new WechatMessageDetailDialog(context).initView().setMessageId(messages.get(position).getId()).show();
            }
        });

        // When isFastClick reports true the tap is ignored; otherwise the dialog closes. The
        // return button below behaves the same way.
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

        // Tapping the tab already shown keeps its rows and reloads it; tapping another tab empties
        // the list first and then loads. Tabs 2 and 3 below work the same way.
        type1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (XfUtlisApplication.isFastClick()) {
                    return;
                }
                selectTab("1");
            }
        });

        type2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (XfUtlisApplication.isFastClick()) {
                    return;
                }
                selectTab("2");
            }
        });

        type3Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (XfUtlisApplication.isFastClick()) {
                    return;
                }
                selectTab("3");
            }
        });

        allReadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (XfUtlisApplication.isFastClick()) {
                    return;
                }
                // Runs only when the fast-click guard above lets the tap through.
                markAllRead();
            }
        });

        // With touches outside ignored, the dialog closes through the return controls, or through
        // the back key, which Dialog handles by default.
        dialog = new Dialog(context, ResourceUtils.getStyleId(context,"WarmPromptDialogStyle"));
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        // Debug mode takes 80% of the display width and 75% of its height, otherwise 90% and 40%;
        // on a 1080×1920 display that gives 864×1440 or 972×768 pixels.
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

    // 按类型加载消息列表，并刷新该类型对应的适配器
    public void loadMessages(final String type){

        // appKey travels as a header, while appId and the tab type travel as request parameters.
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("appKey", SdkConfig.appKey);
        Map<String, String> params = new HashMap<String, String>();
        params.put("appId", SdkConfig.appId);
        params.put("type", type);

        RequestQueue queue = FastJsonRequest.getRequestQueue(context);
        // The reply from messageUrl is parsed into a LoginBean; its message list fills the shared
        // list.
        FastJsonRequest<LoginBean> request = new FastJsonRequest<LoginBean>(SdkConfig.messageUrl, LoginBean.class, new Response.Listener<LoginBean>() {
            @Override
            public void onResponse(LoginBean bean) {
                // A late reply for a tab no longer shown is dropped. The list is cleared only on
                // success, so a failed reload of the shown tab leaves its previous rows in place.
                if (!type.equals(selectedTab)) {
                    return;
                }
                messages.clear();
                // The whole list is replaced by the reply's entries. Only the adapter matching the
                // type is notified below; the other two read the same list but their views are
                // hidden.
                messages.addAll(bean.getMessageHurdle());
                // A type other than "1", "2" or "3" still refills the list if it is the selected
                // tab, but no adapter is notified.
                if (type.equals("1")) {
                    firstAdapter.notifyDataSetChanged();
                } else if (type.equals("2")) {
                    secondAdapter.notifyDataSetChanged();
                } else if (type.equals("3")) {
                    thirdAdapter.notifyDataSetChanged();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed load shows a toast and leaves the shared list as it was.
                ToastUtils.show(context, "加载失败");
            }
        }, params, headers);
        // Each attempt starts with a 500 * 1000 = 500,000 ms (500 s) timeout and is retried with
        // Volley's default retry count and backoff multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(500 * 1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(request);
    }

    /**
     * Posts appKey as a header and appId with type "2" to messageReadingUrl; the reply's contents
     * are not read, only its arrival.
     */
    public void markAllRead(){

        Map<String, String> headers = new HashMap<String, String>();
        headers.put("appKey", SdkConfig.appKey);
        Map<String, String> params = new HashMap<String, String>();
        params.put("appId", SdkConfig.appId);
        params.put("type", "2");

        RequestQueue queue = FastJsonRequest.getRequestQueue(context);
        FastJsonRequest<LoginBean> request = new FastJsonRequest<LoginBean>(SdkConfig.messageReadingUrl, LoginBean.class, new Response.Listener<LoginBean>() {
            @Override
            public void onResponse(LoginBean bean) {
                // If tab 2 is already shown this reloads it and keeps its rows until the new ones
                // arrive. From tab 1 or 3 it switches to tab 2, emptying the list first, then
                // loads tab 2.
                selectTab("2");
            }
        }, new Response.ErrorListener() {
            // A failure shows nothing, and the current tab and its rows stay as they were.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }, params, headers);
        request.setRetryPolicy(new DefaultRetryPolicy(500 * 1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(request);
    }

    /**
     * Paints the chosen tab red and the others ash, shows only the chosen list, and hides
     * allReadButton in every case. A tab value other than "1", "2" or "3" leaves the screen as it
     * was. Switching to another tab first empties the shared list, so no tab shows another's rows.
     */
    public void selectTab(String tab){
        // tab.equals is called on the argument, so tab must not be null, or a NullPointerException
        // is thrown; selectedTab may be null.
        if (!tab.equals(selectedTab)) {
            selectedTab = tab;
            messages.clear();
            // During the call from initView no adapter exists yet. All three are created together,
            // so checking firstAdapter covers the other two.
            if (firstAdapter != null) {
                firstAdapter.notifyDataSetChanged();
                secondAdapter.notifyDataSetChanged();
                thirdAdapter.notifyDataSetChanged();
            }
        }
        // Drawables are looked up by name; the chosen tab's button gets xf_shape_btn_red and the
        // other two get xf_shape_btn_ash.
        if (tab.equals("1")) {
            type1Button.setBackground(context.getResources().getDrawable(ResourceUtils.getDrawableId(context,"xf_shape_btn_red")));
            type2Button.setBackground(context.getResources().getDrawable(ResourceUtils.getDrawableId(context,"xf_shape_btn_ash")));
            type3Button.setBackground(context.getResources().getDrawable(ResourceUtils.getDrawableId(context,"xf_shape_btn_ash")));
            allReadButton.setVisibility(View.GONE);
            firstListView.setVisibility(View.VISIBLE);
            secondListView.setVisibility(View.GONE);
            thirdListView.setVisibility(View.GONE);
        } else if (tab.equals("2")) {
            type1Button.setBackground(context.getResources().getDrawable(ResourceUtils.getDrawableId(context,"xf_shape_btn_ash")));
            type2Button.setBackground(context.getResources().getDrawable(ResourceUtils.getDrawableId(context,"xf_shape_btn_red")));
            type3Button.setBackground(context.getResources().getDrawable(ResourceUtils.getDrawableId(context,"xf_shape_btn_ash")));
            allReadButton.setVisibility(View.GONE);
            firstListView.setVisibility(View.GONE);
            secondListView.setVisibility(View.VISIBLE);
            thirdListView.setVisibility(View.GONE);
        } else if (tab.equals("3")) {
            type1Button.setBackground(context.getResources().getDrawable(ResourceUtils.getDrawableId(context,"xf_shape_btn_ash")));
            type2Button.setBackground(context.getResources().getDrawable(ResourceUtils.getDrawableId(context,"xf_shape_btn_ash")));
            type3Button.setBackground(context.getResources().getDrawable(ResourceUtils.getDrawableId(context,"xf_shape_btn_red")));
            allReadButton.setVisibility(View.GONE);
            firstListView.setVisibility(View.GONE);
            secondListView.setVisibility(View.GONE);
            thirdListView.setVisibility(View.VISIBLE);
        }
        // The load starts for any tab value, including one that matched none of the branches
        // above.
        loadMessages(tab);
    }

    /**
     * Needs initView first, since the dialog is created there.
     */
    public void show() {
        dialog.show();
    }

}
