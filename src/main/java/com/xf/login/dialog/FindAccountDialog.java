/*
 * Offers two choices, phone or email, for either binding a guest account or recovering a password.
 * setMode sets the button labels and decides which LoginVerifyDialog login type a tap opens: mode
 * "1" gives "1" for phone and "2" for email, and mode "2" gives "5" and "6". Callers must build()
 * first, then setMode before any button is tapped. The static dialog field lets dismissDialog()
 * close the latest instance from elsewhere.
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

import com.xf.login.SdkConfig;
import com.xf.login.utlis.ResourceUtils;
import com.xf.login.utlis.XfUtlisApplication;

//完善账号、找回密码
public class FindAccountDialog {
    private Context context;
	private Display display;
	/**
	 * Shared across instances, and each build() overwrites it, so dismissDialog() and older
	 * instances' return listeners close only the newest dialog.
	 */
	private static Dialog dialog;
	private LinearLayout findAccountLayout;//布局
	private LinearLayout returnLayout;//返回布局
	private Button returnButton;//返回按钮
	private TextView titleView;//标题
	private Button phoneButton, emailButton;//手机号,邮箱
	/**
	 * Expected to be "1" or "2"; the click handlers read it, so it must be set before a tap.
	 */
	private String mode;//模式

	public FindAccountDialog(Context context) {
		this.context = context;
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		display = windowManager.getDefaultDisplay();
	}

	
	//关闭对话框
	public static void dismissDialog() {
		// Does nothing before the first build().
		if (dialog != null) {
			dialog.dismiss();
		}
	}


	public FindAccountDialog build() {
		// 获取Dialog布局
		View mView = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context, "xf_view_find_account"),null);
		findAccountLayout= (LinearLayout) mView.findViewById(ResourceUtils.getIdId(context, "xf_ll_find_account"));
		returnLayout= (LinearLayout) mView.findViewById(ResourceUtils.getIdId(context, "xf_ll_return"));
		returnButton= (Button) mView.findViewById(ResourceUtils.getIdId(context, "xf_btn_return"));
		titleView= (TextView) mView.findViewById(ResourceUtils.getIdId(context, "xf_tv_title"));
		phoneButton= (Button) mView.findViewById(ResourceUtils.getIdId(context, "xf_btn_gophone"));
		emailButton= (Button) mView.findViewById(ResourceUtils.getIdId(context, "xf_btn_goemail"));

		//返回按钮的点击事件
		returnLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!XfUtlisApplication.isFastClick()){
					dialog.dismiss();
				}
			}
		});

		//返回按钮的点击事件
		returnButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!XfUtlisApplication.isFastClick()){
					dialog.dismiss();
				}
			}
		});

		//跳转到手机号密码
		phoneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                if(!XfUtlisApplication.isFastClick()){
					// The verify dialog opens on top; this one is not dismissed, so returning from
					// it lands here again.
					if(mode.equals("1")){
						(new LoginVerifyDialog(context)).build()
								.setTitle("完善账号")
								.setGetCodeText("获取验证码")
								.setLoginType("1")
								.show();
					}else if(mode.equals("2")){
                        (new LoginVerifyDialog(context)).build()
                                .setTitle("找回密码")
                                .setGetCodeText("获取验证码")
                                .setLoginType("5")
                                .show();
					}
                }

				
			}
		});
		//邮箱号密码跳
		emailButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!XfUtlisApplication.isFastClick()){
					// The email choice follows the same mode mapping as phone, with login types
					// "2" and "6".
					if(mode.equals("1")){
						(new LoginVerifyDialog(context)).build()
								.setTitle("完善账号")
								.setGetCodeText("获取验证码")
								.setLoginType("2")
								.show();
					}else if(mode.equals("2")){
						(new LoginVerifyDialog(context)).build()
								.setTitle("找回密码")
								.setGetCodeText("获取验证码")
								.setLoginType("6")
								.show();
					}
				}
			}
		});
        
		dialog = new Dialog(context, ResourceUtils.getStyleId(context, "WarmPromptDialogStyle"));
		dialog.setContentView(mView);
		// Taps outside do not cancel; the return controls or the back key close it.
		dialog.setCanceledOnTouchOutside(false);

		if(SdkConfig.debugMode)
		{
			// Debug mode gives 648x1440 on a 1080x1920 display; the other branch gives 972x768.
			findAccountLayout.setLayoutParams(new FrameLayout.LayoutParams((int) (display.getWidth() * 0.6),(int) (display.getHeight() * 0.75)));
		}else{
			findAccountLayout.setLayoutParams(new FrameLayout.LayoutParams((int) (display.getWidth() * 0.9),(int) (display.getHeight() * 0.4)));
		}
		return this;
	}
	
	public FindAccountDialog setTitle(String title){
		titleView.setText(title);
		return this;
	}

	public FindAccountDialog setMode(String mode){
		this.mode = mode;
		// A value other than "1" or "2" leaves the layout's labels and makes both buttons do
		// nothing when tapped.
		if(mode.equals("1")){
			phoneButton.setText("通过手机号码绑定账号");
			emailButton.setText("通过邮箱绑定账号");
		}else if(mode.equals("2")){
			phoneButton.setText("通过手机号码找回登录密码");
			emailButton.setText("通过邮箱找回登录密码");
		}
		return this;
	}
	
	public void show() {
		dialog.show();
	}
	
}
