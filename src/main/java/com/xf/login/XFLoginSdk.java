/*
 * Entry points a game calls for the login SDK: init loads and checks the app credentials, and
 * onLogin opens a login dialog and installs the handler that reports results back. onEnterGame
 * records the current server and role, and onDestroy and onLogout unbind the floating service. No
 * results arrive before onLogin runs, because its handler turns messages into callbacks, stored
 * preferences and the floating icon. onActivityResult hands a picture path to the contact dialog
 * through a broadcast.
 */
package com.xf.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.xf.login.dialog.ContactGMDialog;
import com.xf.login.dialog.LoginDialog;
import com.xf.login.dialog.LoginHomeDialog;
import com.xf.login.service.FloatServiceManager;
import com.xf.login.utlis.PermissionUtils;
import com.xf.login.utlis.PreferenceUtils;
import com.xf.login.utlis.ToastUtils;
import com.xf.login.utlis.UriUtil;
import com.xf.login.utlis.XfUtlisApplication;

public class XFLoginSdk {
	/**
	 * Shared by the broadcast sent in onActivityResult and the filter its receiver is registered
	 * with.
	 */
	private static final String ACTION = "com.xf.sdk";

	/**
	 * Result codes passed first to OnLoginSuccess. They equal handler message codes 0 to 2, but
	 * REGISTER_SUCCESS (3) is reported for message 4.
	 */
	public static int LOGIN_SUCCESS = 0;
	public static int LOGIN_CANCEL = 1;
	public static int LOGIN_FAILURE = 2;
	public static int REGISTER_SUCCESS = 3;

	/**
	 * 初始化SDK
	 * 
	 * @param activity
	 * @param debugMode
	 */
	public static void init(Activity activity, boolean debugMode) {
		// 申请权限
		PermissionUtils.checkAndRequestPermissions(activity);

		SdkConfig.debugMode = debugMode;

		try {
			ApplicationInfo info = activity.getPackageManager()
					.getApplicationInfo(activity.getPackageName(),
							PackageManager.GET_META_DATA);

			if (TextUtils.isEmpty(SdkConfig.appId)) {
				// APPID and PACKAGEID must be integer meta-data, and the number is turned into a
				// string. A missing key leaves an empty string, which the checks below reject.
				SdkConfig.appId = info.metaData.containsKey("APPID") ? info.metaData.getInt("APPID") + "" : "";
			}

			if (TextUtils.isEmpty(SdkConfig.appKey)) {
				SdkConfig.appKey = info.metaData.getString("APPKEY");
			}

			if (TextUtils.isEmpty(SdkConfig.packageId)) {
				SdkConfig.packageId = info.metaData.containsKey("PACKAGEID") ? info.metaData.getInt("PACKAGEID") + "" : "";
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// The checks run in the order appId, appKey, packageId and stop at the first empty one, so
		// only one error toast is shown.
		if (TextUtils.isEmpty(SdkConfig.appId)) {
			Toast.makeText(activity, "APPID错误", Toast.LENGTH_LONG).show();
			return;
		}

		if (TextUtils.isEmpty(SdkConfig.appKey)) {
			Toast.makeText(activity, "APPKEY错误", Toast.LENGTH_LONG).show();
			return;
		}

		if (TextUtils.isEmpty(SdkConfig.packageId)) {
			Toast.makeText(activity, "PACKAGEID错误", Toast.LENGTH_LONG).show();
			return;
		}
	}

	public static void onActivityResult(final Activity activity, int requestCode, int resultCode, Intent data) {
		if (requestCode == 100) {
			Uri uri = null;
			if (data != null && resultCode == Activity.RESULT_OK) {
				uri = data.getData();
			}

			if (uri != null) {
				String path = UriUtil.getPath(activity, uri); // 获取文件完整路径(先操作文件，否则报错)
				ContactGMDialog.MyBroadCastReceiver receiver = new ContactGMDialog.MyBroadCastReceiver();
				IntentFilter filter = new IntentFilter();
				filter.addAction(ACTION);
				// A new receiver is registered before the broadcast is sent, so it is already
				// listening when the Intent with the path arrives.
				activity.registerReceiver(receiver, filter);
				Intent intent = new Intent(ACTION);
				intent.putExtra("picturePath", path);
				activity.sendBroadcast(intent);
			}
		}
	}

	/**
	 * 销毁SDK
	 */
	public static void onDestroy() {
		FloatServiceManager.getInstance().unbind();
	}

	/**
	 * Replaced on each accepted onLogin call; messages posted to it drive the login result.
	 */
	public static Handler handler;

	/**
	 * 登录SDK
	 * 
	 * @param context
	 * @param loginInterface
	 */
	public static void onLogin(final Context context,
			final XFLoginInterface loginInterface) {
		// A flow starts only when XfUtlisApplication.isFastClick is false and no earlier flow is
		// still marked as running; otherwise the call is ignored.
		if (!XfUtlisApplication.isFastClick() && !SdkConfig.loginInProgress) {
			SdkConfig.gameServer = "";
			SdkConfig.gameRole = "";

			SdkConfig.loginInProgress = true;

			// The no-argument Handler binds to the calling thread's Looper, so onLogin must be
			// called from a thread that has one, such as the main thread.
			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					Bundle data = msg.getData();

					switch (msg.what) {
					case 0: {
						loginInterface.OnLoginSuccess(
								XFLoginSdk.LOGIN_SUCCESS,
								SdkConfig.appId,
								data.getString("token|user"),
								data.getString("openId|user"));

						PreferenceUtils.put(context, "login|xfyx", true);
						PreferenceUtils.put(context, "token|xfyx",
								data.getString("token|user"));
						PreferenceUtils.put(context, "openId|xfyx",
								data.getString("openId|user"));
						PreferenceUtils.put(context, "nickname|xfyx",
								data.getString("nickname|user"));

						ToastUtils.show(context, "登录成功");
						// The cast requires that onLogin was given an Activity as its context.
						FloatServiceManager.getInstance().bind((Activity) context); // 启动浮动图标
					}
						break;
					case 1:
						loginInterface.OnLoginSuccess(XFLoginSdk.LOGIN_CANCEL,
								"", "", "");

						PreferenceUtils.put(context, "login|xfyx", false);

						ToastUtils.show(context, "登录取消");
						break;
					case 2:
						loginInterface.OnLoginSuccess(XFLoginSdk.LOGIN_FAILURE,
								"", "", "");

						PreferenceUtils.put(context, "login|xfyx", false);

						ToastUtils.show(context, "登录失效");
						break;
					// Persists the login like case 0, but calls nothing back and shows no toast.
					case 3:
						PreferenceUtils.put(context, "login|xfyx", true);
						PreferenceUtils.put(context, "token|xfyx",
								data.getString("token|user"));
						PreferenceUtils.put(context, "openId|xfyx",
								data.getString("openId|user"));
						PreferenceUtils.put(context, "nickname|xfyx",
								data.getString("nickname|user"));
						break;
					case 4:
						loginInterface.OnLoginSuccess(
								XFLoginSdk.REGISTER_SUCCESS, "", "", "");
						break;
					}

					// Runs after every message, including unknown codes, and clears the re-entry
					// guard three seconds later. Until some message arrives, later onLogin calls
					// stay blocked.
					new Handler().postDelayed(new Runnable() {
					    public void run() {
					    	SdkConfig.loginInProgress = false;
					    }
					}, 3000);
				}
			};

			// With no stored login flag, the home dialog opens. A true flag opens LoginDialog
			// prefilled with the saved nickname and token, and a false flag falls back to the home
			// dialog.
			if (!PreferenceUtils.contains(context, "login|xfyx")) {
				new LoginHomeDialog(context).buildView().show();
			} else {
				boolean loggedIn = (boolean) PreferenceUtils.get(context,
						"login|xfyx", false);
				if (loggedIn) {
					new LoginDialog(context)
							.build()
							.setAccount(
									PreferenceUtils.get(context,
											"nickname|xfyx", "") + "")
							.setToken(
									PreferenceUtils.get(context, "token|xfyx",
											"") + "").setMode("4")
							.setLoginType("7").show();
				} else {
					new LoginHomeDialog(context).buildView().show();
				}
			}
		}
	}

	/**
	 * 角色SDK
	 * 
	 * @param server
	 * @param role
	 */
	public static void onEnterGame(String server, String role) {
		SdkConfig.gameServer = server;
		SdkConfig.gameRole = role;
	}

	/**
	 * 退出SDK
	 */
	public static void onLogout() {
		FloatServiceManager.getInstance().unbind();
	}
}
