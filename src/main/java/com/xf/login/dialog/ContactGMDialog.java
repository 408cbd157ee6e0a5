/*
 * Lets the player send a support request with a description, contact details, a device model and
 * an optional picture. buildView wires the widgets and the Dialog; chooseFile opens the system
 * file picker, MyBroadCastReceiver puts a received path into the static picturePath and pathView,
 * uploadImage sends that file through UploadUtil and keeps the returned msg as imagePath, and
 * submit posts the form with that value as img. picturePath is static and outlives instances,
 * while imagePath and uploadedPicture belong to one dialog; submit refuses to send while a picked
 * file has not been uploaded. clearAndDismiss resets the picture state and closes the form.
 */
package com.xf.login.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.xf.login.SdkConfig;
import com.xf.login.bean.LoginBean;
import com.xf.login.utlis.FastJsonRequest;
import com.xf.login.utlis.PreferenceUtils;
import com.xf.login.utlis.ResourceUtils;
import com.xf.login.utlis.UploadUtil;
import com.xf.login.utlis.XfUtlisApplication;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class ContactGMDialog {

    /**
     * Used for inflation, requests, prompts and the activity casts in uploadImage and chooseFile.
     */
    private Context context;
    private Dialog dialog;
    /**
     * Resized in buildView as a fraction of the display.
     */
    private LinearLayout contentLayout;
    private Display display;

    private LinearLayout returnLayout;
    private Button returnButton;
    private TextView titleView;



    private EditText dataEdit;
    private  EditText phoneModelEdit;
    private EditText phoneEdit;
    private EditText qqEdit;
    private LinearLayout selectLayout;
    /**
     * Static so the static receiver can write into it; it refers to the view from the most recent
     * buildView, in whichever instance that was.
     */
    private static TextView pathView;
    private Button uploadButton;
    private Button submitButton;

    /**
     * Shown when an upload starts and dismissed in both the success and the failure callback.
     */
    private ProgressDialog progressDialog;
    /**
     * The msg returned by the last upload with error code "0"; sent as img by submit and empty
     * when no upload succeeded or after clearAndDismiss.
     */
    private String imagePath = "";
    /** The picked file that imagePath was uploaded from. */
    private String uploadedPicture = "";
    /**
     * 作为picPath的临时寄存点,判断文件是否已经被选择了
     */
    private static String picturePath = "";

    /**
     * 会话ID
     */
    private static final String sessionId = UUID.randomUUID().toString();

    /**
     * Only stores the context and the default display; nothing is usable until buildView runs.
     */
    public ContactGMDialog(Context context) {
        super();
        this.context = context;
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    /**
     * 将相关状态清空,并将对话框移除
     */
    private void clearAndDismiss() {
        // picturePath is static and outlives this instance. It must be cleared here, or the next
        // dialog would start with a file already marked as chosen.
        picturePath = "";
        // uploadedPicture is left as is; submit only compares it while picturePath is non-empty,
        // and the next upload overwrites it.
        imagePath = "";
        dialog.dismiss();
    }

    /**
     * @description: 构建联系客服界面
     */
    public ContactGMDialog buildView() {
        View view = LayoutInflater.from(context).
                inflate(ResourceUtils.getLayoutId(context, "xf_view_contact_gm"), null);
        //初始化控件
        contentLayout = (LinearLayout) view.findViewById(ResourceUtils.getIdId(context, "xf_ll_gm"));
        returnLayout = (LinearLayout) view.findViewById(ResourceUtils.getIdId(context, "xf_ll_return"));
        returnButton = (Button) view.findViewById(ResourceUtils.getIdId(context, "xf_btn_return"));
        titleView = (TextView) view.findViewById(ResourceUtils.getIdId(context, "xf_tv_title"));



        dataEdit = (EditText) view.findViewById(ResourceUtils.getIdId(context, "xf_etx_data"));

        phoneModelEdit = (EditText) view.findViewById(ResourceUtils.getIdId(context, "xf_etx_phone_model"));
        phoneEdit = (EditText) view.findViewById(ResourceUtils.getIdId(context, "xf_etx_phone"));
        qqEdit = (EditText) view.findViewById(ResourceUtils.getIdId(context, "xf_etx_qq"));

        selectLayout = (LinearLayout) view.findViewById(ResourceUtils.getIdId(context, "xf_ll_select"));
        pathView = (TextView) view.findViewById(ResourceUtils.getIdId(context, "xf_tv_path"));


        uploadButton = (Button) view.findViewById(ResourceUtils.getIdId(context, "xf_btn_upload"));
        submitButton = (Button) view.findViewById(ResourceUtils.getIdId(context, "xf_btn_submit"));

        // One progress dialog per buildView, reused for every upload from this form.
        progressDialog = new ProgressDialog(context);

        titleView.setText("联系客服");



        // Both return paths go through clearAndDismiss rather than a plain dismiss so the static
        // picturePath is reset too.
        returnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //防重复点击
                if (!XfUtlisApplication.isFastClick()) {
                    clearAndDismiss();
                }
            }
        });
        // 返回按钮的点击事件
        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //防重复点击
                if (!XfUtlisApplication.isFastClick()) {
                    clearAndDismiss();
                }
            }
        });

        // 选择文件的点击事件
        selectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //防重复点击
                if (!XfUtlisApplication.isFastClick()) {
                    chooseFile();
                }
            }
        });
        // Uploading is a separate step from submitting; submit only checks the state that this
        // upload leaves behind.
        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //防重复点击
                if (!XfUtlisApplication.isFastClick()) {
                    uploadImage();
                }
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //防重复点击
                if (!XfUtlisApplication.isFastClick()) {
                    submit();
                }
            }
        });
        // 创建对话框
        dialog = new Dialog(context, ResourceUtils.getStyleId(context, "WarmPromptDialogStyle"));
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        // 定义对话框的宽和高
        if (SdkConfig.debugMode) {
            // Debug mode uses 80% of the width and 75% of the height, otherwise 90% and 40%; a
            // 1080 x 1920 display gives 864 x 1440 or 972 x 768 pixels.
            contentLayout.setLayoutParams(new FrameLayout.LayoutParams(
                    (int) (display.getWidth() * 0.8),
                    (int) (display.getHeight() * 0.75)));
        } else {
            contentLayout.setLayoutParams(new FrameLayout.LayoutParams(
                    (int) (display.getWidth() * 0.9),
                    (int) (display.getHeight() * 0.4)));
        }
        return this;
    }

    /**
     * 显示对话框
     */
    public void show() {
        // Needs buildView first, since dialog is only created there.
        dialog.show();
    }

    /**
     * 提交按钮事件方法 ,提交详情描述、图片、手机型号等信息
     */
    public void submit() {
        // 详情描述不能为空
        if (TextUtils.isEmpty(dataEdit.getText().toString())) {
            // The description is checked untrimmed with TextUtils.isEmpty, so only an empty field
            // stops here; phone, QQ and model may be left empty.
            WarmPromptDialog promptDialog = new WarmPromptDialog(context).buildView()
                    .setMessage("详情描述不能为空")
                    .setEnterListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });

            promptDialog.show();
        } else if (!picturePath.equals("")&&(imagePath.equals("")||!picturePath.equals(uploadedPicture))) {

            // Reached when a file is picked and either no upload has produced an imagePath or the
            // last upload was of another file. For example, upload a.jpg successfully and then
            // pick b.jpg: imagePath is set, but b.jpg differs from uploadedPicture a.jpg, so this
            // prompt appears until b.jpg is uploaded. With no file picked the check is skipped and
            // img carries the current imagePath.
            WarmPromptDialog promptDialog = new WarmPromptDialog(context).buildView()
                    .setMessage("请先上传图片")
                    .setEnterListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });

            promptDialog.show();
        } else {
            // openId comes from preferences under the key openId|xfyx with an empty default,
            // player and server names come from SdkConfig.gameRole and gameServer, and the text
            // fields are sent as typed, untrimmed.
            Map<String, String> header = new HashMap<>();
            header.put("appKey", SdkConfig.appKey);

            Map<String, String> params = new HashMap<>();
            params.put("appId", SdkConfig.appId);
            params.put("openId", (String) PreferenceUtils.get(context, "openId|xfyx", ""));
            params.put("packageId", SdkConfig.packageId);
            params.put("img", imagePath);
            params.put("playerName", SdkConfig.gameRole);
            params.put("serverName", SdkConfig.gameServer);
            params.put("phone", phoneEdit.getText().toString());
            params.put("qq", qqEdit.getText().toString());
            params.put("device", phoneModelEdit.getText().toString());
            params.put("describes", dataEdit.getText().toString());

            RequestQueue mQueue = FastJsonRequest.getRequestQueue(context);
            FastJsonRequest jsonRequest = new FastJsonRequest<LoginBean>(SdkConfig.submitIssueUrl, LoginBean.class,
                    new Response.Listener<LoginBean>() {
                        @Override
                        public void onResponse(LoginBean response) {
                            // Every server reply shows its msg whatever its error code, and the
                            // prompt's enter button clears the picture state and closes the form.
                            WarmPromptDialog promptDialog = new WarmPromptDialog(context).buildView()
                                    .setMessage(response.getMsg())
                                    .setEnterListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            clearAndDismiss();
                                        }
                                    });
                            promptDialog.show();
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // The report was not sent: say so and keep the form for another try.
                    WarmPromptDialog promptDialog = new WarmPromptDialog(context).buildView()
                            .setMessage("提交失败")
                            .setEnterListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            });
                    promptDialog.show();
                }
            }, params, header);
            // Same policy as the other requests: 500000 ms first, one retry with the timeout
            // doubled to 1000000 ms by the 1.0 multiplier.
            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(500 * 1000, 1, 1.0f));
            mQueue.add(jsonRequest);
        }
    }

    /**
     * 广播接收器接收图片的上传路径
     */
    public static class MyBroadCastReceiver extends BroadcastReceiver {
        /**
         * It writes to static fields rather than to an instance, which is why picturePath and
         * pathView are static; pathView must have been set by some buildView before a broadcast
         * arrives.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            // Besides clearAndDismiss(), this is the only place picturePath is set. The text shown
            // is the same "picturePath" extra.
            picturePath = intent.getStringExtra("picturePath");
            pathView.setText(intent.getStringExtra("picturePath"));
        }
    }

    /**
     * 上传图片的方法
     */
    public void uploadImage() {
        // The progress dialog goes up before the upload starts and both result callbacks take it
        // down.
        progressDialog.setMessage("正在上传文件...");
        progressDialog.show();
        //因为是异步所以上传图片的方法直接返回,需要数据可以在上传的回调方法内进行处理
        UploadUtil uploadUtil = UploadUtil.getInstance();
        // The callback is attached before uploadFile is called so that the results of this upload
        // come back to this dialog.
        uploadUtil.setCallback(new UploadUtil.UploadCallback() {
            /**
             * 开始上传的回调
             */
            @Override
            public void onStart(int totalSize) {

            }

            /**
             * 上传成功后的回调
             *
             * @param code 响应码
             * @param body 响应内容
             */
            @Override
            public void onSuccess(int code, final LoginBean body) {
                // This branch covers every parsed reply, including a non-zero error code; the code
                // parameter is not consulted.
                progressDialog.dismiss();
                // On error code "0" the msg of the upload response becomes the img value that
                // submit() later sends, for the file picked now; any other code leaves none.
                imagePath=body.getErrorcode().equals("0")?body.getMsg():"";
                // Records which picked file this result belongs to even when the upload was
                // rejected; submit still blocks then because imagePath is empty.
                uploadedPicture=picturePath;
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        WarmPromptDialog promptDialog = new WarmPromptDialog(context).buildView()
                                .setMessage(body.getErrorcode().equals("0")?"上传成功":"上传失败")
                                .setEnterListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                    }
                                });
                        promptDialog.show();
                    }
                });

            }

            /**
             * 上传失败的回调
             */
            @Override
            public void onFailure(int code, final String msg) {
                // On failure only the uploader's msg is shown; imagePath and uploadedPicture keep
                // their earlier values.
                progressDialog.dismiss();
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        WarmPromptDialog promptDialog = new WarmPromptDialog(context).buildView()
                                .setMessage(msg)
                                .setEnterListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                    }
                                });
                        promptDialog.show();
                    }
                });

            }

            /**
             * 上传进度的回调
             */
            @Override
            public void onProgress(int percent) {

            }
        });
        // No form fields are sent besides the file itself, which goes under the field name "pic".
        HashMap<String, String> params = new HashMap<String, String>();
        // The upload URL is uploadPictureUrl plus appId and openId as query parameters. picturePath is an
        // empty string if no file was chosen.
        uploadUtil.uploadFile(picturePath, "pic", SdkConfig.uploadPictureUrl+"?appId="+SdkConfig.appId+"&openId="+(String) PreferenceUtils.get(context, "openId|xfyx", ""), params);

    }

    /**
     * 浏览本地文件
     */
    public void chooseFile() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");
        ((Activity) context).startActivityForResult(
                Intent.createChooser(i, "File Chooser"), 100);

    }
}
