/*
 * Shows a one-button message dialog for prompts and results. Callers run buildView, then
 * setMessage and setConfirmListener, then show. Both setters write into views that buildView
 * creates, so they must come after it. Pressing the button runs the caller's listener and then
 * closes the dialog.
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

public class WarmPromptDialog {
    private Context context;
    private Dialog dialog;
    private Display display;
    private LinearLayout contentLayout;
    private TextView messageView;
    private Button confirmButton;

    public WarmPromptDialog(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    public WarmPromptDialog buildView() {
        View view = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context,"xf_view_dialog_warm_perfect_prompt"), null);
        contentLayout = (LinearLayout) view.findViewById(ResourceUtil.getViewId(context,"xf_ll_dialog_warm_prompt"));
        messageView = (TextView) view.findViewById(ResourceUtil.getViewId(context,"xf_tv_dialog_msg"));
        confirmButton = (Button) view.findViewById(ResourceUtil.getViewId(context,"xf_btn_dialog_enter"));

        // 定义Dialog布局和参数
        dialog = new Dialog(context, ResourceUtil.getStyleId(context,"WarmPromptDialogStyle"));
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        contentLayout.setLayoutParams(new FrameLayout.LayoutParams((int) (display.getWidth() * 0.45),
                (int) (display.getHeight() * 0.5)));
        // Sandbox mode sizes the content to 45% of screen width by 50% of height, and otherwise
        // 70% by 30%; a 1080x1920 display gives 756x576 outside sandbox mode.
        if(SdkConfig.sandboxMode) {
            contentLayout.setLayoutParams(new FrameLayout.LayoutParams((int) (display.getWidth() * 0.45),
                    (int) (display.getHeight() * 0.5)));
        }else{
            contentLayout.setLayoutParams(new FrameLayout.LayoutParams((int) (display.getWidth() * 0.7),
                    (int) (display.getHeight() * 0.3)));
        }
        return this;
    }

    //设置ok
    public WarmPromptDialog setConfirmListener(final View.OnClickListener listener){
        // The caller's listener runs first and the prompt is dismissed afterwards, so the listener
        // need not close the prompt itself; callers with nothing to do pass an empty listener. If
        // this method is never called, this class sets no click listener on the button.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
                dialog.dismiss();
            }
        });
        return this;
    }

    public WarmPromptDialog setMessage(String message){
        messageView.setText(message);
        return this;
    }

    public void show() {
        dialog.show();
    }
}
