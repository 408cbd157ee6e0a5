/*
 * Builds the customer-service hub dialog. build() inflates the layout, sets the title and wires
 * three buttons; each opens a ContactGMDialog, a MyQuestionListDialog or a built
 * CommonQuestionDialog2 on top of this dialog. The hub stays open beneath them. The return layout
 * and the return button both just dismiss it. The panel size comes from the display read in the
 * constructor and from SdkConfig.debugMode, and build() must run before show().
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

//客服信息提示
public class CustomerServiceDialog {
    private Context context;
	private Display display;
	/**
	 * Assigned near the end of build(); the click listeners reach it only when tapped, after
	 * build() has returned.
	 */
	private Dialog dialog;
	private LinearLayout layout;//布局控件
	private LinearLayout returnLayout;//返回布局
	private Button returnButton;//返回按钮
	private TextView titleView;//标题
	private Button contactGmButton;//联系客服
 	private Button myQuestionButton;//我的问题
	private Button commonQuestionButton;//常用问题

	public CustomerServiceDialog(Context context) {
		this.context = context;
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		display = windowManager.getDefaultDisplay();//获取手机屏幕的宽和高的尺寸信息

	}
	//布局
	public CustomerServiceDialog build() {
		// 获取Dialog布局
		View mView = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context, "xf_view_gm"),null);
		// The panel whose size is set at the end of build(), not the dialog window itself.
		layout= (LinearLayout) mView.findViewById(ResourceUtils.getIdId(context, "xf_ll_gm"));//布局对象
		returnLayout= (LinearLayout) mView.findViewById(ResourceUtils.getIdId(context, "xf_ll_return"));//返回对象
		returnButton= (Button) mView.findViewById(ResourceUtils.getIdId(context, "xf_btn_return"));//返回按钮
		titleView= (TextView) mView.findViewById(ResourceUtils.getIdId(context, "xf_tv_title"));//标题
		contactGmButton= (Button) mView.findViewById(ResourceUtils.getIdId(context, "xf_btn_contact_gm"));//联系客服按钮
		myQuestionButton= (Button) mView.findViewById(ResourceUtils.getIdId(context, "xf_btn_my_question"));//我的问题
		commonQuestionButton= (Button) mView.findViewById(ResourceUtils.getIdId(context, "xf_btn_common"));//常用问题

		//标题
		titleView.setText("客服");
		////////////////////////////////////////按钮点击处理/////////////////////////////////////////////////////

		//返回父类
		returnLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!XfUtlisApplication.isFastClick()) {
					dialog.dismiss();
				}
			}

		});

		//返回
		returnButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!XfUtlisApplication.isFastClick()){
					dialog.dismiss();
				}
			}
		});
	    //联系客服
		contactGmButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!XfUtlisApplication.isFastClick()) {
					// This dialog is not dismissed, so closing the contact dialog brings the user
					// back to the hub.
					new ContactGMDialog(context).buildView().show();
				}
			}
		});
		//我的问题
		myQuestionButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if(!XfUtlisApplication.isFastClick()){
					// MyQuestionListDialog is built with createView() rather than build().
					new MyQuestionListDialog(context).createView().show();
				}

			}
		});
		//常用问题
		commonQuestionButton.setOnClickListener(new View.OnClickListener() {


			@Override
			public void onClick(View v) {

				if(!XfUtlisApplication.isFastClick()){
					// CommonQuestionDialog2.build() already highlights category "1" and sends its
					// request, so loading starts before the dialog appears.
					new CommonQuestionDialog2(context).build().show();
				}

			}
		});

		dialog = new Dialog(context, ResourceUtils.getStyleId(context,"WarmPromptDialogStyle"));
		dialog.setContentView(mView);
		// Taps outside do not cancel; only the two return controls or the back key close it.
		dialog.setCanceledOnTouchOutside(false);
		//判断设备的尺寸
		if(SdkConfig.debugMode)
		{
			// On a 720x1280 display, debug mode gives 576x960; the other branch gives 648x512.
			layout.setLayoutParams(new FrameLayout.LayoutParams((int) (display.getWidth() * 0.8),(int) (display.getHeight() * 0.75)));
		}else{
			layout.setLayoutParams(new FrameLayout.LayoutParams((int) (display.getWidth() * 0.9), (int) (display.getHeight() * 0.4)));
		}
		return this;
	}

	//展示
	public void show() {
		dialog.show();
	}

}
