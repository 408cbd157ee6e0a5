/*
 * Shows a modal dialog that offers two ways to bind an account, by phone number or by email, and
 * each choice opens an AccountBindDialog with type "1" or "2". Callers construct it, call
 * buildView to inflate the layout, wire the listeners and create the Dialog, then call show. The
 * Dialog is kept in a static field, so dismissDialog can close the most recently built instance
 * from other classes, as SetPasswordDialog does after a successful registration. A static
 * timestamp throttles every click this class handles.
 */
package com.xf.h5pay.dialog;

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

import com.xf.h5pay.SdkConfig;
import com.xf.h5pay.storage.ResourceUtil;

public class PerfectAccountDialog {
    private Context context;
    /**
     * Static so that dismissDialog can reach it without an instance; each buildView call replaces
     * it, so only the newest dialog can be closed this way.
     */
    private static Dialog dialog;
    private Display display;
    private LinearLayout contentLayout,returnLayout;
    private Button returnButton,phoneButton,emailButton;
    private TextView titleView;
    /**
     * Shared by every instance of this class, so an accepted click in one dialog also blocks
     * clicks in another for the next second.
     */
    private static long lastClickTime;
    public PerfectAccountDialog(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    /**
     * Returns true when fewer than 1000 ms have passed since the last accepted click and leaves
     * the timestamp unchanged, so the window counts from the accepted click. For example, clicks
     * at T, T+500 and T+1200 return false, true and false.
     */
    public synchronized static boolean isRapidClick() {
        long time = System.currentTimeMillis();
        if (time - lastClickTime < 1000) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    public static void dismissDialog(){
        if(dialog!=null){
            dialog.dismiss();
        }
    }

    public PerfectAccountDialog buildView() {
        View view = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context,"xf_view_perfect_account"), null);

        contentLayout = (LinearLayout) view.findViewById(ResourceUtil.getViewId(context,"xf_ll_perfect_account"));
        returnLayout = (LinearLayout) view.findViewById(ResourceUtil.getViewId(context,"xf_ll_return"));
        returnButton = (Button)view.findViewById(ResourceUtil.getViewId(context,"xf_btn_return"));
        titleView = (TextView) view.findViewById(ResourceUtil.getViewId(context,"xf_tv_title"));

        phoneButton = (Button) view.findViewById(ResourceUtil.getViewId(context,"xf_btn_gophone"));
        emailButton = (Button) view.findViewById(ResourceUtil.getViewId(context,"xf_btn_goemail"));

        phoneButton.setText("通过手机号码绑定账号");
        emailButton.setText("通过邮箱绑定账号");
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

        phoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isRapidClick()){
                    new AccountBindDialog(context).build().setType("1").show();
                }
            }
        });

        emailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isRapidClick()) {
                    new AccountBindDialog(context).build().setType("2").show();
                }
            }
        });
        // 定义Dialog布局和参数
        dialog = new Dialog(context, ResourceUtil.getStyleId(context,"WarmPromptDialogStyle"));
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        // Sandbox mode uses 60% of screen width by 75% of height, and otherwise 90% by 40%; a
        // 1080x1920 display gives 972x768 pixels outside sandbox mode.
        if(SdkConfig.sandboxMode) {
            contentLayout.setLayoutParams(new FrameLayout.LayoutParams((int) (display.getWidth() * 0.6),
                    (int) (display.getHeight() * 0.75)));
        }else{
            contentLayout.setLayoutParams(new FrameLayout.LayoutParams((int) (display.getWidth() * 0.9),
                    (int) (display.getHeight() * 0.4)));
        }
        return this;
    }

    public void show() {
        dialog.show();
    }
}
