/*
 * Shows a frequently-asked-questions dialog with four category buttons and a list. build()
 * inflates the layout, wires the listeners and at once highlights category "1". highlightType
 * records the category in selectedType and calls loadQuestions, whose Volley reply refills the
 * shared questions list and notifies the adapter. A reply or error is applied only while its
 * category still equals selectedType, so the last tapped category wins. Tapping a row opens a
 * CommonQuestionDialog for that question's id; build() must run before show().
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
import com.xf.login.adapter.CommonQuestionAdapter;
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

//常见问题
public class CommonQuestionDialog2 {
    /**
     * Used to inflate views, resolve resource ids by name, queue requests and open child dialogs.
     */
    private Context context;
	/**
	 * Read in build() to size the panel as a fraction of screen width and height.
	 */
	private Display display;
	private Dialog dialog;
	private LinearLayout commonQuestionLayout;//布局
	private LinearLayout returnLayout;//返回布局
	private Button returnButton;//返回按钮
	private TextView titleView;//标题
	private ListView questionList;//问题列表
	private Button typeButton1, typeButton2, typeButton3, typeButton4;//按钮
	private CommonQuestionAdapter questionAdapter;//适配器
	/**
	 * The adapter receives this same list object, so new data must be cleared and added in place;
	 * reassigning the field would leave the adapter showing the old list.
	 */
	private List<Info> questions;//问题集合
	/**
	 * The category allowed to fill the list. highlightType sets it before the request goes out,
	 * and both response callbacks compare against it.
	 */
	private String selectedType;//选中的分类

	public CommonQuestionDialog2(Context context) {
		this.context = context;
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// Read once here; a later rotation does not change the sizes computed in build().
		display = windowManager.getDefaultDisplay();
	}



	//初始化视图
		public CommonQuestionDialog2 build() {
			View mView = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context, "xf_view_common_question"),null);
			commonQuestionLayout= (LinearLayout) mView.findViewById(ResourceUtils.getIdId(context, "xf_ll_common_question"));
			returnLayout= (LinearLayout) mView.findViewById(ResourceUtils.getIdId(context, "xf_ll_return"));
			returnButton= (Button) mView.findViewById(ResourceUtils.getIdId(context, "xf_btn_return"));
			titleView= (TextView) mView.findViewById(ResourceUtils.getIdId(context, "xf_tv_title"));
			questionList = (ListView) mView.findViewById(ResourceUtils.getIdId(context, "xf_lv_my_question"));
			typeButton1 = (Button) mView.findViewById(ResourceUtils.getIdId(context, "xf_btn_type1"));
			typeButton2 = (Button) mView.findViewById(ResourceUtils.getIdId(context, "xf_btn_type2"));
			typeButton3 = (Button) mView.findViewById(ResourceUtils.getIdId(context, "xf_btn_type3"));
			typeButton4 = (Button) mView.findViewById(ResourceUtils.getIdId(context, "xf_btn_type4"));
			titleView.setText("常见问题");
			// Must exist before highlightType("1") sends its request, because the callbacks clear
			// and fill this list.
			questions = new ArrayList<Info>();
			//默认选中第一个分类并加载
			highlightType("1");
			// highlightType already ran above, but Volley delivers replies on the main thread
			// after build() returns, so questionAdapter is set when onResponse uses it.
			questionAdapter = new CommonQuestionAdapter(context, questions);
			questionList.setAdapter(questionAdapter);

			//列表点击事件
            questionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// position indexes the same list the adapter shows, so the detail loaded is
					// for the tapped row.
					new CommonQuestionDialog(context).buildView()
							.loadDetail(questions.get(position).getId())
							.show();
				}
			});

			//返回按钮的点击事件
            returnLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Dismisses only when isFastClick() returns false; the same guard wraps every
					// button in these dialogs.
					if (!XfUtlisApplication.isFastClick()) {
						dialog.dismiss();
					}
				}
			});
			returnButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!XfUtlisApplication.isFastClick()) {
						dialog.dismiss();
					}
				}
			});
			//四个分类的点击事件
			typeButton1.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(!XfUtlisApplication.isFastClick()){
					    highlightType("1");
					}
				}
			});

			typeButton2.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(!XfUtlisApplication.isFastClick()){
					    highlightType("2");
					}
				}
			});

			typeButton3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!XfUtlisApplication.isFastClick()){
					    highlightType("3");
					}
				}
			});

			typeButton4.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(!XfUtlisApplication.isFastClick()){
					    highlightType("4");
					}
				}
			});
            
			// Created after the listeners are attached; they read the field only when tapped, by
			// which time it is assigned.
			dialog = new Dialog(context, ResourceUtils.getStyleId(context, "WarmPromptDialogStyle"));
			dialog.setContentView(mView);
			// Taps outside the panel do not cancel it; the back key is not intercepted here.
			dialog.setCanceledOnTouchOutside(false);
			//判断设置宽度和高度


			if(SdkConfig.debugMode)
			{
				// Debug mode uses 80% by 75% of the screen, so a 1080x1920 display gives 864x1440.
				// The other branch uses 90% by 40%, giving 972x768.
				commonQuestionLayout.setLayoutParams(new FrameLayout.LayoutParams(
						(int) (display.getWidth() * 0.8),
						(int) (display.getHeight() * 0.75)));
			}else{
					commonQuestionLayout.setLayoutParams(new FrameLayout.LayoutParams(
							(int) (display.getWidth() * 0.9),
							(int) (display.getHeight() * 0.4)));
			}

			return this;
		}
		
		//加载常见问题列表数据
		public void loadQuestions(final String type) {
			// Every call makes a new request, even when the same category is tapped again.
			Map<String, String> headerMap = new HashMap<String, String>();
			// appKey goes as a header, while appId and type go as request parameters.
			headerMap.put("appKey",SdkConfig.appKey);
			Map<String, String> paramsMap = new HashMap<String, String>();
			paramsMap.put("appId",SdkConfig.appId);
			// type is the category string from highlightType, "1" to "4" from the buttons.
			paramsMap.put("type", type);
			RequestQueue queue = FastJsonRequest.getRequestQueue(context);
			FastJsonRequest<LoginBean> request = new FastJsonRequest<>(SdkConfig.fliIssueUrl, LoginBean.class, new Response.Listener<LoginBean>() {
				@Override
				public void onResponse(LoginBean loginBean) {
					// A late reply for a category no longer highlighted is dropped.
					if (!type.equals(selectedType)) {
						return;
					}
					// Clearing first makes each load replace the rows, so reloading one category
					// does not duplicate them.
					questions.clear();
					questions.addAll(loginBean.getFamiliarIssue());
					questionAdapter.notifyDataSetChanged();
				}
			}, new Response.ErrorListener() {
				// A failed load of the highlighted category empties the list and tells the user, so
				// no other category's questions stay under it.
				@Override
				public void onErrorResponse(VolleyError error) {
					if (type.equals(selectedType)) {
						questions.clear();
						questionAdapter.notifyDataSetChanged();
						ToastUtils.show(context, "加载失败");
					}
				}
			},paramsMap,headerMap);
			// DefaultRetryPolicy(timeoutMs, maxRetries, backoffMultiplier) gives a 500000 ms
			// timeout and one retry; multiplier 1.0 keeps the retry's timeout the same.
			request.setRetryPolicy(new DefaultRetryPolicy(500000, 1, 1.0f));
			queue.add(request);
		}

        //显示对话框
		public void show() {
			dialog.show();
		}
		
		//切换问题分类
		public void highlightType(String type) {
			// Set before loadQuestions, so a reply still pending for an earlier category fails the
			// check in onResponse and is dropped.
			selectedType = type;
			// The chosen button gets the red drawable and the other three the ash one. Any other
			// type string changes no backgrounds but still sets selectedType and sends a request.
			if (type.equals("1")) {
				typeButton1.setBackground(context.getResources().getDrawable(ResourceUtils.getDrawableId(context, "xf_shape_btn_red")));
				typeButton2.setBackground(context.getResources().getDrawable(ResourceUtils.getDrawableId(context, "xf_shape_btn_ash")));
				typeButton3.setBackground(context.getResources().getDrawable(ResourceUtils.getDrawableId(context, "xf_shape_btn_ash")));
				typeButton4.setBackground(context.getResources().getDrawable(ResourceUtils.getDrawableId(context, "xf_shape_btn_ash")));
			}else if(type.equals("2")){
				typeButton1.setBackground(context.getResources().getDrawable(ResourceUtils.getDrawableId(context, "xf_shape_btn_ash")));
				typeButton2.setBackground(context.getResources().getDrawable(ResourceUtils.getDrawableId(context, "xf_shape_btn_red")));
				typeButton3.setBackground(context.getResources().getDrawable(ResourceUtils.getDrawableId(context, "xf_shape_btn_ash")));
				typeButton4.setBackground(context.getResources().getDrawable(ResourceUtils.getDrawableId(context, "xf_shape_btn_ash")));
			}else if(type.equals("3")){
				typeButton1.setBackground(context.getResources().getDrawable(ResourceUtils.getDrawableId(context, "xf_shape_btn_ash")));
				typeButton2.setBackground(context.getResources().getDrawable(ResourceUtils.getDrawableId(context, "xf_shape_btn_ash")));
				typeButton3.setBackground(context.getResources().getDrawable(ResourceUtils.getDrawableId(context, "xf_shape_btn_red")));
				typeButton4.setBackground(context.getResources().getDrawable(ResourceUtils.getDrawableId(context, "xf_shape_btn_ash")));
			}
			else if(type.equals("4")){
				typeButton1.setBackground(context.getResources().getDrawable(ResourceUtils.getDrawableId(context, "xf_shape_btn_ash")));
				typeButton2.setBackground(context.getResources().getDrawable(ResourceUtils.getDrawableId(context, "xf_shape_btn_ash")));
				typeButton3.setBackground(context.getResources().getDrawable(ResourceUtils.getDrawableId(context, "xf_shape_btn_ash")));
				typeButton4.setBackground(context.getResources().getDrawable(ResourceUtils.getDrawableId(context, "xf_shape_btn_red")));
			}
			loadQuestions(type);
		}


}
