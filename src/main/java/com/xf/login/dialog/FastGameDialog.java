/*
 * Guest-mode login dialog. Callers run build(), then setAccountType before setAccountId, since
 * setAccountId reads accountType to pick its text and to hide the return controls. For type "1"
 * the main button closes the login dialogs and opens LoginDialog prefilled with the account. For
 * type "2" it calls loginWithDevice, which posts to the device-login URL, stores the returned
 * nickname, openid and token in preferences and reports the result to XFLoginSdk.handler. The
 * dialog sits in a static field so dismissDialog() can close the latest one.
 */
package com.xf.login.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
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
import com.xf.login.XFLoginSdk;
import com.xf.login.bean.LoginBean;
import com.xf.login.utlis.FastJsonRequest;
import com.xf.login.utlis.PreferenceUtils;
import com.xf.login.utlis.ResourceUtils;
import com.xf.login.utlis.XfUtlisApplication;

import java.util.HashMap;
import java.util.Map;

//游客模式登录
public class FastGameDialog {
    private Context context;//上下文
	private Display display;//屏幕
	/**
	 * Static, so every instance shares it and each build() replaces it; dismissDialog() and the
	 * listeners of older instances act on the newest dialog.
	 */
	private static Dialog dialog;//弹出的对话框
	private LinearLayout fastGameLayout;//布局控件
	private LinearLayout returnLayout;//返回布局
	private Button returnButton;//返回按钮
	private TextView titleView;//标题
	private TextView fastGameText;//游戏内容
	private Button perfectButton, fastGameButton;//按钮，两个
	/**
	 * Expected to be "1" or "2"; it must be set before setAccountId and before the main button is
	 * tapped.
	 */
	private String accountType;//账号类型
	private String accountId;//账号
	public FastGameDialog(Context context) {
		this.context = context;
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);//获取手机屏幕的宽和高的尺寸信息
		display = windowManager.getDefaultDisplay();
	}

	//关闭对话框
	public static void dismissDialog() {
		// Does nothing when no instance has been built yet.
		if (dialog != null) {
			dialog.dismiss();
		}
	}

    //初始化布局视图
	public FastGameDialog build() {
		// 获取Dialog布局
		View mView = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context, "xf_view_fast_game"),null);
		fastGameLayout= (LinearLayout) mView.findViewById(ResourceUtils.getIdId(context, "xf_ll_fast_game"));
		returnLayout= (LinearLayout) mView.findViewById(ResourceUtils.getIdId(context, "xf_ll_return"));
		returnButton= (Button) mView.findViewById(ResourceUtils.getIdId(context, "xf_btn_return"));
		titleView= (TextView) mView.findViewById(ResourceUtils.getIdId(context, "xf_tv_title"));
		fastGameText= (TextView) mView.findViewById(ResourceUtils.getIdId(context, "xf_txt_fast_game"));
		perfectButton= (Button) mView.findViewById(ResourceUtils.getIdId(context, "xf_btn_fast_game_perfect"));
		fastGameButton= (Button) mView.findViewById(ResourceUtils.getIdId(context, "xf_btn_fast_game"));



		//返回父类按钮的点击事件
		returnLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!XfUtlisApplication.isFastClick()) {
					(new LoginHomeDialog(context)).buildView().show();
					// Opens a fresh LoginHomeDialog and then dismisses this one; the return button
					// below does the same.
					dialog.dismiss();
				}
			}
		});
		//返回按钮的点击事件
		returnButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!XfUtlisApplication.isFastClick()) {
					(new LoginHomeDialog(context)).buildView().show();
					dialog.dismiss();
				}
			}
		});
		//完善账号跳转
        perfectButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Opens FindAccountDialog in mode "1", where its phone and email buttons lead to
				// binding; this dialog stays open beneath it.
				if(!XfUtlisApplication.isFastClick()){
					(new FindAccountDialog(context)).build()
							.setTitle("完善账号")
							.setMode("1")
							.show();
				}
			}
		});
		//生成账号
		fastGameButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if(!XfUtlisApplication.isFastClick()){
					// Type "1" closes the login home dialog and this one, then opens LoginDialog
					// with accountId. Type "2" keeps this dialog open until the device login
					// reports success. Other values do nothing.
					if(accountType.equals("1")){
						LoginHomeDialog.dismiss();
						dialog.dismiss();
						(new LoginDialog(context)).build()
								.setAccount(accountId)
								.setLoginType("0")
								.setMode("0")
								.show();
					} else if(accountType.equals("2")){
						loginWithDevice();
					}
				}
			}
		});
        dialog = new Dialog(context, ResourceUtils.getStyleId(context, "WarmPromptDialogStyle"));//定义dialog以及样式
		dialog.setContentView(mView);//把布局视图加入到dialog对象中
		dialog.setCanceledOnTouchOutside(false);//设置不能通过点击对话框以外穿透取消对话框
		//设置对话框宽度和高度
		if(SdkConfig.debugMode)
		{
			// Debug mode uses 60% by 75% of the screen, e.g. 648x1440 on 1080x1920; otherwise 90%
			// by 40%, giving 972x768.
			fastGameLayout.setLayoutParams(new FrameLayout.LayoutParams((int) (display.getWidth() * 0.6),(int) (display.getHeight() * 0.75)));
		}else{
			fastGameLayout.setLayoutParams(new FrameLayout.LayoutParams((int) (display.getWidth() * 0.9),(int) (display.getHeight() * 0.4)));
		}
		//监听back键
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener(){
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Back-key events with a repeat count of 0 are consumed by returning true, so a
				// normal press does not close the dialog. Repeats and every other key return false
				// and get default handling.
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
				} else {
					return false;
				}
				return true;
			}
		});
		return this;
	}

	//标题
	public FastGameDialog setTitle(String title){
		titleView.setText(title);
		return this;
	}

	//账号类型
	public FastGameDialog setAccountType(String accountType){
		this.accountType = accountType;
		return this;
	}

	//账号ID
	public FastGameDialog setAccountId(String accountId){
		this.accountId = accountId;
		// accountType must already be set. Type "1" only sets the text, while type "2" also hides
		// both return controls, leaving the main button as the way forward.
		if(accountType.equals("1")){//使用账号登录
			fastGameText.setText("已为您创建了游客账号：" + accountId);
		} else if(accountType.equals("2")){//使用设备登录
			fastGameText.setText("登录账号为游客账号：" + accountId);
			//按钮消失
			returnLayout.setVisibility(View.GONE);
			returnButton.setVisibility(View.GONE);
		}
		return this;
	}

    //显示对话框
	public void show() {
		dialog.show();
	}

	//使用设备登录
	public void loginWithDevice() {
		Map<String, String> headerMap = new HashMap<String, String>();
		headerMap.put("appKey",SdkConfig.appKey);
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("appId",SdkConfig.appId);
		paramsMap.put("packageId",SdkConfig.packageId);
		paramsMap.put("deviceId",SdkConfig.getDeviceId(context));
		// The value stored under "md5|kgame" is sent as deviceUin; the concatenation turns
		// whatever get returns into a String, with "" passed as the default.
		paramsMap.put("deviceUin", "" + PreferenceUtils.get(context, "md5|kgame", ""));
		RequestQueue queue = FastJsonRequest.getRequestQueue(context);
		FastJsonRequest<LoginBean> request = new FastJsonRequest<>(SdkConfig.deviceLoginUrl, LoginBean.class, new Response.Listener<LoginBean>() {
			@Override
			public void onResponse(LoginBean loginBean) {
				// An errorcode of "0" takes the success path: the values go to preferences and a
				// what=0 message carries openId, token and nickname to XFLoginSdk.handler. The
				// dialog then closes.
				if(loginBean.getErrorcode().equals("0")){
					PreferenceUtils.put(context, "md5|kgame", "" + PreferenceUtils.get(context, "md5|kgame", ""));
					PreferenceUtils.put(context, "nickname|kgame", loginBean.getNickname());
					PreferenceUtils.put(context, "openid|kgame", loginBean.getOpenId());
					PreferenceUtils.put(context, "token|kgame", loginBean.getToken());

					Message msg = XFLoginSdk.handler.obtainMessage();
					Bundle bundle = new Bundle();
					bundle.putString("openId|user", loginBean.getOpenId());
					bundle.putString("token|user", loginBean.getToken());
					bundle.putString("nickname|user", loginBean.getNickname());
					msg.setData(bundle);
					msg.what = 0;
					XFLoginSdk.handler.sendMessage(msg);
					dialog.dismiss();
				}else{
					// Any other errorcode sends what=2 with the server's msg and leaves the dialog
					// open, so the user can tap again.
					Message msg = XFLoginSdk.handler.obtainMessage();
					Bundle bundle = new Bundle();
					bundle.putString("msg|user", loginBean.getMsg());
					msg.setData(bundle);
					msg.what = 2;
					XFLoginSdk.handler.sendMessage(msg);

				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Network or parse failures also send what=2, but the bundle is empty, so no
				// "msg|user" text reaches the handler.
				Message msg = XFLoginSdk.handler.obtainMessage();
				Bundle bundle = new Bundle();
				msg.setData(bundle);
				msg.what = 2;
				XFLoginSdk.handler.sendMessage(msg);

			}
		},paramsMap,headerMap);
		// Same policy as the other requests: a 500000 ms timeout, one retry and no backoff growth.
		request.setRetryPolicy(new DefaultRetryPolicy(500000, 1, 1.0f));
		queue.add(request);
	}
	
}
