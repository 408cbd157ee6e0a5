/*
 * Shows a screen-proportioned message box with one confirm button; here it reports validation and
 * server results. buildView creates the views and the Dialog, so it must run before setMessage,
 * setEnterListener and show. Pressing the button runs the caller's listener and then dismisses the
 * box.
 */
package com.xf.login.dialog;

import android.annotation.SuppressLint;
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

import com.xf.login.SdkConfig;
import com.xf.login.utlis.ResourceUtils;

public class WarmPromptDialog {

    private Dialog dialog;
    private Context context;
    private Display display;
    private LinearLayout llDialog;
    private TextView tvMessage;
    private Button btnEnter;
    
    public WarmPromptDialog(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    @SuppressLint("InflateParams") public WarmPromptDialog buildView() {
        View view = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context,"xf_view_dialog_warm_prompt"), null);
        llDialog = (LinearLayout)view.findViewById(ResourceUtils.getIdId(context,"xf_ll_dialog_warm_prompt"));
        tvMessage = (TextView)view.findViewById(ResourceUtils.getIdId(context,"xf_tv_dialog_msg"));
        btnEnter = (Button)view.findViewById(ResourceUtils.getIdId(context,"xf_btn_dialog_enter"));

        //定义Dialog布局和参数
        dialog = new Dialog(context, ResourceUtils.getStyleId(context,"WarmPromptDialogStyle"));
        dialog.setContentView(view);
        // Touching outside the box does not close it.
        dialog.setCanceledOnTouchOutside(false);

        // On a 1080×1920 display, the panel is 756×576 in normal mode and 486×960 in debug mode.
        if(SdkConfig.debugMode){
            //调整dialog背景大小
            llDialog.setLayoutParams(new FrameLayout.LayoutParams((int) (display.getWidth() * 0.45),
                    (int) (display.getHeight() * 0.5)));
        }else{
            //调整dialog背景大小
            llDialog.setLayoutParams(new FrameLayout.LayoutParams((int) (display.getWidth() * 0.7),
                    (int) (display.getHeight() * 0.3)));
        }

        return this;
    }

    /**
     * Wraps the caller's listener so the box is dismissed after the listener returns. The listener
     * is invoked directly, so it must not be null, and until this is called the button has no
     * click handler from this class.
     */
    public WarmPromptDialog setEnterListener(final View.OnClickListener listener){
        btnEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
                dialog.dismiss();
            }
        });

        return this;
    }
    public WarmPromptDialog setMessage(String message){
        tvMessage.setText(message);
        return this;
    }
    public void show() {
        dialog.show();
    }
}
