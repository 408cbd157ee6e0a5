/*
 * Runs a dialog where the user enters a phone number or email and a six-character verification
 * code, to bind an account, log in or reset a password, depending on the type passed to
 * setLoginType. Callers chain build(), then setLoginType(), optionally setTitle() and
 * setGetCodeText(), then show(). The get-code button runs precheckAccount, which calls sendCode or
 * shows a prompt based on the account check and the type. sendCode starts a 60-second lockout
 * timer and records the account the code went to. The next button checks the input against that
 * recorded account, then queryAccount checks the account and passes the result to requestLogin,
 * which verifies the code and opens the next dialog.
 */
package com.xf.login.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputFilter.LengthFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.xf.login.XFLoginSdk;
import com.xf.login.SdkConfig;
import com.xf.login.bean.LoginBean;
import com.xf.login.utlis.FastJsonRequest;
import com.xf.login.utlis.ResourceUtils;
import com.xf.login.utlis.XfUtlisApplication;

import java.util.HashMap;
import java.util.Map;

public class LoginVerifyDialog {

	private Context context;// 上下文对象
	private Display display;// 屏幕显示对象
	/**
	 * Static, so one Dialog is shared by all instances: each build() replaces it, and
	 * dismissDialog() closes whichever one was built last.
	 */
	private static Dialog dialog;// Dialog对象
	private LinearLayout verifyLayout;// 内容所在的LinearLayout
	private TextView titleView;// 标题对象
	private Button returnButton;// 返回按钮对象
	private LinearLayout returnLayout;// 返回按钮Layout对象
	private EditText phoneEdit;// 手机号对象
	private Button clearPhoneButton;// 清除手机号内容按钮对象
	private EditText codeEdit;// 验证码对象
	private Button getCodeButton;// 获取验证码按钮对象
	private Button clearCodeButton;// 清除验证码内容按钮对象
	private Button nextButton;// 下一步按钮对象
	private ImageView consentIcon;// 用户协议同意与否对应的图标对象
	private LinearLayout regulationsLayout;// 注册条款所在的LinearLayout
	private TextView regulationsView;// 注册条款查看对象
	/**
	 * Set in sendCode's response handler whatever the errorcode. While it is empty the next button
	 * checks only the format; once it is set, the typed account must also equal it.
	 */
	private String lastPhone;// 上次请求验证码时输入的账号（下一步时用于比对）
	private CodeCountDown codeCountDown;// 验证码倒计时对象
	/**
	 * Null until setLoginType is called. The click and response handlers call equals on it, so it
	 * must be set before the user can press a button.
	 */
	private String loginType;// 登录类型
	/**
	 * Depends only on the code field's length being exactly 6; the content is not checked here.
	 */
	private boolean codeComplete = false;// 验证码是否完整
	/**
	 * Starts false, so the terms count as accepted until the icon is tapped.
	 */
	private boolean notAgreed = false;// 注册条款是否同意：true未同意，false已同意

	/**
	 * Only caches the default display, which build() uses to size the layout; no views exist until
	 * build() runs.
	 */
	public LoginVerifyDialog(Context context) {
		this.context = context;
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		display = windowManager.getDefaultDisplay();
	}

	// 关闭Dialog
	public static void dismissDialog() {
		// Before any build() the static field is null, so the call does nothing.
		if (null != dialog) {
			dialog.dismiss();
		}
	}

	// 用户界面控件的初始化及设置属性
	public LoginVerifyDialog build() {

		// The layout and every view id are looked up by resource name through ResourceUtils, so
		// these names must exist in the app's resources.
		View view = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context, "xf_view_login_verify_phone"), null);

		verifyLayout = (LinearLayout) view.findViewById(ResourceUtils.getIdId(context, "xf_ll_login_verify_phone"));
		returnLayout = (LinearLayout) view.findViewById(ResourceUtils.getIdId(context, "xf_ll_return"));
		returnButton = (Button) view.findViewById(ResourceUtils.getIdId(context, "xf_btn_return"));
		titleView = (TextView) view.findViewById(ResourceUtils.getIdId(context, "xf_tv_title"));
		phoneEdit = (EditText) view.findViewById(ResourceUtils.getIdId(context, "xf_edt_phone"));
		codeEdit = (EditText) view.findViewById(ResourceUtils.getIdId(context, "xf_edt_phone_code"));
		clearPhoneButton = (Button) view.findViewById(ResourceUtils.getIdId(context, "xf_btn_delete_phone"));
		clearCodeButton = (Button) view.findViewById(ResourceUtils.getIdId(context, "xf_btn_delete_phone_code"));
		getCodeButton = (Button) view.findViewById(ResourceUtils.getIdId(context, "xf_btn_get_verification_code"));
		consentIcon = (ImageView) view.findViewById(ResourceUtils.getIdId(context, "xf_iv_isconsent"));
		regulationsView = (TextView) view.findViewById(ResourceUtils.getIdId(context, "xf_tv_regulations"));
		regulationsLayout = (LinearLayout) view.findViewById(ResourceUtils.getIdId(context, "xf_ll_regulations"));
		nextButton = (Button) view.findViewById(ResourceUtils.getIdId(context, "xf_btn_next"));

		// Runs 60 s with one tick per second; only sendCode starts it.
		codeCountDown = new CodeCountDown(60000, 1000);

		// The return area and the return button both close the dialog, ignoring clicks that
		// XfUtlisApplication.isFastClick() reports as too fast.
		returnLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!XfUtlisApplication.isFastClick()) {
					dialog.dismiss();
				}
			}
		});

		returnButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!XfUtlisApplication.isFastClick()) {
					dialog.dismiss();
				}
			}
		});

		// Clearing a field fires its text watcher, which hides the clear button and, for the code
		// field, resets codeComplete.
		clearPhoneButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!XfUtlisApplication.isFastClick()) {
					phoneEdit.setText("");
				}

			}
		});

		clearCodeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!XfUtlisApplication.isFastClick()) {
					codeEdit.setText("");
				}

			}
		});

		// Blocks if the terms are not accepted, then checks the field by type (phone for 1/3/5,
		// email for 2/4/6) before calling precheckAccount. Any other loginType does nothing.
		getCodeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!XfUtlisApplication.isFastClick()) {
					if (notAgreed) {
						// Confirming this prompt accepts the terms for the user by switching the
						// icon and the flag, but it does not request a code; the user must tap
						// again.
						new WarmPromptDialog(context).buildView().setMessage("请阅读并同意《示例互娱注册条款》").setEnterListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								consentIcon.setImageResource(ResourceUtils.getDrawableId(context, "xf_isyes"));
								notAgreed = false;

							}
						}).show();
					} else {
						if (loginType.equals("1") || loginType.equals("3") || loginType.equals("5")) {
							if (SdkConfig.isPhoneNumber(phoneEdit.getText().toString().trim())) {
								precheckAccount();
							} else {
								new WarmPromptDialog(context).buildView().setMessage("请输入正确的手机号码").setEnterListener(new OnClickListener() {

									@Override
									public void onClick(View v) {

									}
								}).show();
							}
						} else if (loginType.equals("2") || loginType.equals("4") || loginType.equals("6")) {
							if (SdkConfig.isEmail(phoneEdit.getText().toString().trim())) {
								precheckAccount();
							} else {
								new WarmPromptDialog(context).buildView().setMessage("请输入正确的邮箱地址").setEnterListener(new OnClickListener() {

									@Override
									public void onClick(View v) {

									}
								}).show();
							}
						}
					}
				}

			}
		});

		// Same terms gate as the get-code button. Per type it checks the format, then the match
		// with lastPhone when one is recorded, then codeComplete, before queryAccount.
		nextButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!XfUtlisApplication.isFastClick()) {
					if (notAgreed) {
						new WarmPromptDialog(context).buildView().setMessage("请阅读并同意《示例互娱注册条款》").setEnterListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								consentIcon.setImageResource(ResourceUtils.getDrawableId(context, "xf_isyes"));
								notAgreed = false;

							}
						}).show();
					} else {
						if (loginType.equals("1") || loginType.equals("3") || loginType.equals("5")) {
							// Example: a code is requested for 13800000000 and the field is then
							// edited to 13800000001. lastPhone is set, so the equality test fails
							// and the wrong-number prompt appears even though the format is valid.
							if (TextUtils.isEmpty(lastPhone)) {
								if (SdkConfig.isPhoneNumber(phoneEdit.getText().toString().trim())) {
									// codeComplete only reflects a length of 6, so the server
									// decides whether the code is correct.
									if (codeComplete) {
										queryAccount();
									} else {
										new WarmPromptDialog(context).buildView().setMessage("请输入6位数字的验证码").setEnterListener(new OnClickListener() {

											@Override
											public void onClick(View v) {

											}
										}).show();
									}
								} else {
									new WarmPromptDialog(context).buildView().setMessage("请输入正确的手机号码").setEnterListener(new OnClickListener() {

										@Override
										public void onClick(View v) {

										}
									}).show();
								}
							} else {
								if (SdkConfig.isPhoneNumber(phoneEdit.getText().toString().trim()) && phoneEdit.getText().toString().trim().equals(lastPhone)) {
									if (codeComplete) {
										queryAccount();
									} else {
										new WarmPromptDialog(context).buildView().setMessage("请输入6位数字的验证码").setEnterListener(new OnClickListener() {

											@Override
											public void onClick(View v) {

											}
										}).show();
									}
								} else {
									new WarmPromptDialog(context).buildView().setMessage("请输入正确的手机号码").setEnterListener(new OnClickListener() {

										@Override
										public void onClick(View v) {

										}
									}).show();
								}
							}
						} else if (loginType.equals("2") || loginType.equals("4") || loginType.equals("6")) {
							// Mirrors the phone branch, using isEmail and the email prompt.
							if (TextUtils.isEmpty(lastPhone)) {
								if (SdkConfig.isEmail(phoneEdit.getText().toString().trim())) {
									if (codeComplete) {
										queryAccount();
									} else {
										new WarmPromptDialog(context).buildView().setMessage("请输入6位数字的验证码").setEnterListener(new OnClickListener() {

											@Override
											public void onClick(View v) {

											}
										}).show();
									}
								} else {
									new WarmPromptDialog(context).buildView().setMessage("请输入正确的邮箱地址").setEnterListener(new OnClickListener() {

										@Override
										public void onClick(View v) {

										}
									}).show();
								}
							} else {
								if (SdkConfig.isEmail(phoneEdit.getText().toString().trim()) && phoneEdit.getText().toString().trim().equals(lastPhone)) {
									if (codeComplete) {
										queryAccount();
									} else {
										new WarmPromptDialog(context).buildView().setMessage("请输入6位数字的验证码").setEnterListener(new OnClickListener() {

											@Override
											public void onClick(View v) {

											}
										}).show();
									}
								} else {
									new WarmPromptDialog(context).buildView().setMessage("请输入正确的邮箱地址").setEnterListener(new OnClickListener() {

										@Override
										public void onClick(View v) {

										}
									}).show();
								}
							}
						}
					}
				}
			}
		});

		// 同意与否的图标的点击事件，更改用户的同意状态和图标
		consentIcon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!XfUtlisApplication.isFastClick()) {
					// Each accepted tap flips the flag and swaps the icon to match.
					if (notAgreed) {
						consentIcon.setImageResource(ResourceUtils.getDrawableId(context, "xf_isyes"));
						notAgreed = false;
					} else {
						consentIcon.setImageResource(ResourceUtils.getDrawableId(context, "xf_isno"));
						notAgreed = true;
					}
				}
			}
		});

		// 注册条款查看对象的点击事件，展示注册条款的详细内容
		regulationsView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!XfUtlisApplication.isFastClick()) {
					// Shows the terms in a separate dialog; notAgreed is not changed.
					new UserAgreementDialog(context).build().setTitle("示例互娱会员注册条款").show();
				}

			}
		});

		// 手机号对象文本更改监听器
		phoneEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The clear button is shown only while the field has text.
				if (s.length() > 0) {
					clearPhoneButton.setVisibility(View.VISIBLE);
				} else {
					clearPhoneButton.setVisibility(View.GONE);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// 输入的字符不是可见ASCII字符时将其删除
				try {
					// The delete fires this watcher again, so characters outside '!'..'~' (space,
					// control and non-ASCII), wherever typed or pasted, are stripped one per pass.
					String text = s.toString();
					for (int i = 0; i < text.length(); i++) {
						char c = text.charAt(i);
						if (c < '!' || c > '~') {
							s.delete(i, i + 1);
							// Stopping after one delete matters because text is a snapshot taken
							// before the delete; continuing the loop would read indices that have
							// shifted.
							break;
						}
					}
				} catch (Exception e) {
				}

			}
		});

		// 验证码对象文本更改监听器
		codeEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Example: typing the sixth character sets this true, and deleting one character
				// sets it false again.
				if (s.length() == 6) {
					codeComplete = true;
				} else {
					codeComplete = false;
				}
				if (s.length() > 0) {
					clearCodeButton.setVisibility(View.VISIBLE);
				} else {
					clearCodeButton.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// 输入的字符不是可见ASCII字符时将其删除
				try {
					// Same rule as the account field: characters outside '!'..'~' are removed,
					// each delete re-running this watcher.
					String text = s.toString();
					for (int i = 0; i < text.length(); i++) {
						char c = text.charAt(i);
						if (c < '!' || c > '~') {
							s.delete(i, i + 1);
							break;
						}
					}
				} catch (Exception e) {
				}

			}
		});

		// Touching outside does not close the dialog; only the return controls or explicit dismiss
		// calls do.
		dialog = new Dialog(context, ResourceUtils.getStyleId(context, "WarmPromptDialogStyle"));
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(false);

		// Example on a 1080x1920 display: debug mode gives 648x1440, otherwise 972x768.
		if (SdkConfig.debugMode) {
			verifyLayout.setLayoutParams(new FrameLayout.LayoutParams((int) (display.getWidth() * 0.6), (int) (display.getHeight() * 0.75)));
		} else {
			verifyLayout.setLayoutParams(new FrameLayout.LayoutParams((int) (display.getWidth() * 0.9), (int) (display.getHeight() * 0.4)));
		}

		return this;
	}

	// 为界面标题内容赋值
	public LoginVerifyDialog setTitle(String title) {

		// Needs build() first, because titleView is assigned there.
		titleView.setText(title);

		return this;
	}

	// 校验账号和验证码，成功后按类型进入完善账号、注册账号、登录或找回密码界面，失败时提示服务端返回的信息
	public void requestLogin(final boolean registered) {
		// Sends appId, the trimmed account and the trimmed code to verifyCodeUrl, with the appKey
		// header; errorcode 0 means the code was accepted.
		Map<String, String> header = new HashMap<String, String>();
		header.put("appKey", SdkConfig.appKey);
		Map<String, String> params = new HashMap<String, String>();
		params.put("appId", SdkConfig.appId);
		params.put("username", phoneEdit.getText().toString().trim());
		params.put("verification", codeEdit.getText().toString().trim());
		RequestQueue requestQueue = FastJsonRequest.getRequestQueue(context);
		FastJsonRequest<LoginBean> fastJsonRequest = new FastJsonRequest<LoginBean>(SdkConfig.verifyCodeUrl, LoginBean.class, new Response.Listener<LoginBean>() {

			@Override
			public void onResponse(LoginBean loginBean) {
				// On errorcode 0, types 1 and 2 open the set-password dialog to complete the
				// account, with login mode 2 for phone and 3 for email. Types 3 and 4 depend on
				// registered. Types 5 and 6 open SetNewPasswordDialog with the same mode split.
				if (loginBean.getErrorcode().equals("0")) {
					if (loginType.equals("1")) {
						new SetPasswordDialog(context).buildView().setTitle("完善账号").setAccount(phoneEdit.getText().toString().trim()).setVerificationCode(codeEdit.getText().toString().trim())
								.setAccountType(loginType).setLoginMode("2").show();
					} else if (loginType.equals("2")) {
						new SetPasswordDialog(context).buildView().setTitle("完善账号").setAccount(phoneEdit.getText().toString().trim()).setVerificationCode(codeEdit.getText().toString().trim())
								.setAccountType(loginType).setLoginMode("3").show();
					} else if (loginType.equals("3")) {
						// registered is true exactly when queryAccount's check returned errorcode
						// 0. In that case the set-password dialog for a new account opens;
						// otherwise the home dialog and this one are closed and LoginDialog opens
						// with mode 1.
						if (registered) {
							new SetPasswordDialog(context).buildView().setTitle("注册账号").setAccount(phoneEdit.getText().toString().trim()).setVerificationCode(codeEdit.getText().toString().trim())
									.setAccountType(loginType).setLoginMode("2").show();
						} else {
							LoginHomeDialog.dismiss();
							LoginVerifyDialog.dismissDialog();
							dialog.dismiss();
							new LoginDialog(context).build().setAccount(phoneEdit.getText().toString().trim()).setVerificationCode(codeEdit.getText().toString().trim())
									.setLoginType(loginType).setMode("1").show();
						}
					} else if (loginType.equals("4")) {
						if (registered) {
							new SetPasswordDialog(context).buildView().setTitle("注册账号").setAccount(phoneEdit.getText().toString().trim()).setVerificationCode(codeEdit.getText().toString().trim())
									.setAccountType(loginType).setLoginMode("3").show();
						} else {
							LoginHomeDialog.dismiss();
							LoginVerifyDialog.dismissDialog();
							dialog.dismiss();
							new LoginDialog(context).build().setAccount(phoneEdit.getText().toString().trim()).setVerificationCode(codeEdit.getText().toString().trim())
									.setLoginType(loginType).setMode("1").show();
						}
					} else if (loginType.equals("5")) {
						new SetNewPasswordDialog(context).createView().setTitle("找回密码").setUsername(phoneEdit.getText().toString().trim()).setVerification(codeEdit.getText().toString().trim())
								.setLoginType(loginType).setLoginMode("2").show();
					} else if (loginType.equals("6")) {
						new SetNewPasswordDialog(context).createView().setTitle("找回密码").setUsername(phoneEdit.getText().toString().trim()).setVerification(codeEdit.getText().toString().trim())
								.setLoginType(loginType).setLoginMode("3").show();
					}

				} else {
					// Any other errorcode shows the server's msg as it is.
					new WarmPromptDialog(context).buildView().setMessage(loginBean.getMsg()).setEnterListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

						}
					}).show();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// A network or parse failure posts what=2 with an empty Bundle to
				// XFLoginSdk.handler, which decides how to report it. This dialog stays open.
				Message message = XFLoginSdk.handler.obtainMessage();
				message.setData(new Bundle());
				message.what = 2;
				XFLoginSdk.handler.sendMessage(message);

			}
		}, params, header);
		// Volley policy with a 500000 ms initial timeout, one retry and a backoff multiplier of
		// 1.0, so the retry keeps the same timeout.
		fastJsonRequest.setRetryPolicy(new DefaultRetryPolicy(500000, 1, 1.0f));
		requestQueue.add(fastJsonRequest);
	}

	// 验证码右边的发送验证码按钮里面的文字更改
	public LoginVerifyDialog setGetCodeText(String str) {
		// The countdown overwrites this text on its next tick and again when it finishes.
		getCodeButton.setText(str);
		return this;
	}

	// 显示Dialog对话框
	public void show() {
		dialog.show();
	}

	// 传入的参数表示需要绑定手机号、邮箱、手机号登录、邮箱登录、手机号重置密码还是邮箱重置密码；参数值：1：手机号；2：邮箱；3：手机号登录；4：邮箱登录；5：手机号重置密码；6：邮箱重置密码
	public LoginVerifyDialog setLoginType(String loginType) {
		// Call after build(), because it touches views created there. An unknown value is stored
		// but changes no views, and both button handlers then do nothing.
		this.loginType = loginType;
		if (loginType.equals("1")) {// 手机号绑定
			phoneEdit.setHint("手机号码：点此输入");
			// setFilters replaces the field's filter array; this caps input at 11 characters for
			// the phone types.
			phoneEdit.setFilters(new InputFilter[] { new LengthFilter(11) });
			regulationsLayout.setVisibility(View.VISIBLE);
			nextButton.setText("绑定手机号");
		} else if (loginType.equals("2")) {// 邮箱绑定
			phoneEdit.setHint("邮箱：点击输入");
			regulationsLayout.setVisibility(View.VISIBLE);
			nextButton.setText("绑定邮箱");
		} else if (loginType.equals("3")) {// 手机号登录
			phoneEdit.setHint("手机号码：点此输入");
			phoneEdit.setFilters(new InputFilter[] { new LengthFilter(11) });
			regulationsLayout.setVisibility(View.VISIBLE);
			nextButton.setText("登录");
		} else if (loginType.equals("4")) {// 邮箱登录
			phoneEdit.setHint("邮箱：点击输入");
			regulationsLayout.setVisibility(View.VISIBLE);
			nextButton.setText("登录");
		} else if (loginType.equals("5")) {// 手机号重置密码
			phoneEdit.setHint("手机号码：点此输入");
			phoneEdit.setFilters(new InputFilter[] { new LengthFilter(11) });
			nextButton.setText("下一步");
		} else if (loginType.equals("6")) {// 邮箱重置密码
			phoneEdit.setHint("邮箱：点击输入");
			nextButton.setText("下一步");
		}
		return this;
	}

	// 请求发送验证码
	public void sendCode() {
		// The timer starts before the request, so the button is locked for 60 s even if the
		// request fails.
		codeCountDown.start();
		Map<String, String> header = new HashMap<String, String>();
		header.put("appKey", SdkConfig.appKey);
		Map<String, String> params = new HashMap<String, String>();
		params.put("appId", SdkConfig.appId);
		params.put("username", phoneEdit.getText().toString().trim());
		RequestQueue requestQueue = FastJsonRequest.getRequestQueue(context);
		FastJsonRequest<LoginBean> fastJsonRequest = new FastJsonRequest<LoginBean>(SdkConfig.sendCodeUrl, LoginBean.class, new Response.Listener<LoginBean>() {

			@Override
			public void onResponse(LoginBean loginBean) {
				// Recorded on any parsed response, including errorcode 1, so a failed send still
				// fixes the account that the next button will require.
				lastPhone = phoneEdit.getText().toString().trim();

				// Only errorcode 1 shows a prompt; other values give no feedback.
				if (loginBean.getErrorcode().equals("1")) {
					new WarmPromptDialog(context).buildView().setMessage(loginBean.getMsg()).setEnterListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

						}
					}).show();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Message message = XFLoginSdk.handler.obtainMessage();
				message.setData(new Bundle());
				message.what = 2;
				XFLoginSdk.handler.sendMessage(message);
			}
		}, params, header);
		fastJsonRequest.setRetryPolicy(new DefaultRetryPolicy(500000, 1, 1.0f));
		requestQueue.add(fastJsonRequest);
	}

	// 查询账号是否已存在，再根据结果校验验证码
	public void queryAccount() {
		// Sends only the account, without appId, to checkAccountUrl. requestLogin follows whatever
		// the errorcode, so the code is verified in both cases.
		Map<String, String> header = new HashMap<String, String>();
		header.put("appKey", SdkConfig.appKey);
		Map<String, String> params = new HashMap<String, String>();
		params.put("username", phoneEdit.getText().toString().trim());
		RequestQueue requestQueue = FastJsonRequest.getRequestQueue(context);
		FastJsonRequest<LoginBean> fastJsonRequest = new FastJsonRequest<LoginBean>(SdkConfig.checkAccountUrl, LoginBean.class, new Response.Listener<LoginBean>() {

			@Override
			public void onResponse(LoginBean loginBean) {
				// Only errorcode 0 maps to registered = true.
				if (loginBean.getErrorcode().equals("0")) {
					requestLogin(true);
				} else {
					requestLogin(false);
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Message message = XFLoginSdk.handler.obtainMessage();
				message.setData(new Bundle());
				message.what = 2;
				XFLoginSdk.handler.sendMessage(message);

			}
		}, params, header);
		fastJsonRequest.setRetryPolicy(new DefaultRetryPolicy(500000, 1, 1.0f));
		requestQueue.add(fastJsonRequest);
	}

	// 预检测账号是否已存在，并据此发送验证码或给出提示
	public void precheckAccount() {
		// Uses the same account check as queryAccount, but decides whether a code may be sent.
		Map<String, String> header = new HashMap<String, String>();
		header.put("appKey", SdkConfig.appKey);
		Map<String, String> params = new HashMap<String, String>();
		params.put("username", phoneEdit.getText().toString().trim());
		RequestQueue requestQueue = FastJsonRequest.getRequestQueue(context);
		FastJsonRequest<LoginBean> fastJsonRequest = new FastJsonRequest<LoginBean>(SdkConfig.checkAccountUrl, LoginBean.class, new Response.Listener<LoginBean>() {
			@Override
			public void onResponse(LoginBean loginBean) {
				// By errorcode: 0 sends a code for types 1 to 4 and reports the account as
				// unregistered for 5 and 6. Any other value reports it as already bound for 1 and
				// 2 and sends a code for 3 to 6, so the login types always get a code.
				if (loginBean.getErrorcode().equals("0")) {
					if (loginType.equals("1")) {
						sendCode();
					} else if (loginType.equals("2")) {
						sendCode();
					} else if (loginType.equals("3")) {
						sendCode();
					} else if (loginType.equals("4")) {
						sendCode();
					} else if (loginType.equals("5")) {
						new WarmPromptDialog(context).buildView().setMessage("账号未注册").setEnterListener(new OnClickListener() {

							@Override
							public void onClick(View v) {

							}
						}).show();
					} else if (loginType.equals("6")) {
						new WarmPromptDialog(context).buildView().setMessage("账号未注册").setEnterListener(new OnClickListener() {

							@Override
							public void onClick(View v) {

							}
						}).show();
					}
				} else {
					if (loginType.equals("1")) {
						new WarmPromptDialog(context).buildView().setMessage("账号已被绑定").setEnterListener(new OnClickListener() {

							@Override
							public void onClick(View v) {

							}
						}).show();
					} else if (loginType.equals("2")) {
						new WarmPromptDialog(context).buildView().setMessage("账号已被绑定").setEnterListener(new OnClickListener() {

							@Override
							public void onClick(View v) {

							}
						}).show();
					} else if (loginType.equals("3")) {
						sendCode();
					} else if (loginType.equals("4")) {
						sendCode();
					} else if (loginType.equals("5")) {
						sendCode();
					} else if (loginType.equals("6")) {
						sendCode();
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Message message = XFLoginSdk.handler.obtainMessage();
				message.setData(new Bundle());
				message.what = 2;
				XFLoginSdk.handler.sendMessage(message);
			}
		}, params, header);
		fastJsonRequest.setRetryPolicy(new DefaultRetryPolicy(500000, 1, 1.0f));
		requestQueue.add(fastJsonRequest);
	}

	// 获取验证码按钮的定时器类
	private class CodeCountDown extends CountDownTimer {

		/**
		 * In this file it is built only with 60000 ms and a 1000 ms interval.
		 */
		public CodeCountDown(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Re-enables the button when the 60 s run ends.
			getCodeButton.setText("重新获取");
			getCodeButton.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// The button is disabled on every tick, not once at the start. Example: with 45300 ms
			// left, integer division shows 45秒.
			getCodeButton.setClickable(false);
			getCodeButton.setText(millisUntilFinished / 1000 + "秒");
		}

	}
}
