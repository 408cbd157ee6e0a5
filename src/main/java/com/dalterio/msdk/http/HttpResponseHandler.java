/*
 * Turns raw server JSON replies into callback results and stored SDK state. Each public handle
 * method parses one reply type, copies chosen fields into SdkDataStore, UrlConfig or a Bundle, and
 * reports through the given HttpCallBack or MsdkCallback; errors caught in each method's try block
 * become an onFail message. Initialization is a chained path: handleInitResponse may show a media
 * dialog whose DialogCloseCallback re-enters handleUpdate, which may show an update dialog and
 * then hands over to handleInitData, the step that stores the data and reports success. The
 * Context given at construction is used for dialogs and storage.
 */
package com.dalterio.msdk.http;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.dalterio.msdk.control.UpdateDialogUtil;
import com.dalterio.msdk.interfaces.HttpCallBack;
import com.dalterio.msdk.interfaces.MsdkCallback;
import com.dalterio.msdk.model.SdkDataStore;
import com.dalterio.msdk.utils.MJsonObjUtils;
import com.dalterio.msdk.utils.MLogUtil;
import com.dalterio.msdk.utils.MPublicUtil;
import com.dalterio.sdk.core.model.bean.UserInfoBean;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpResponseHandler {
    private Context context;

    public HttpResponseHandler(Context context) {
        this.context = context;
    }

    /**
     * handleGameActive reads its active value through this wrapper instead of getInt, so what a
     * missing key yields is left to MJsonObjUtils rather than throwing here.
     */
    public static int readInt(JSONObject data, String name) {
        return MJsonObjUtils.getJsonInt(data, name);
    }

    public static boolean readBoolean(JSONObject data, String name) {
        return MJsonObjUtils.getJsonBoolean(data, name);
    }

    /**
     * The body must hold an int code and a string msg; code 200 passes the whole unparsed content
     * plus msg to onSuccess, any other code passes msg to onFail, and a missing or mistyped field
     * lands in the catch, so a body without msg fails with the parse-error text.
     */
    public void handleResponse(final String content, final HttpCallBack back) {
        try {
            JSONObject json = new JSONObject(content);
            int code = json.getInt("code");
            String msg = json.getString("msg");
            if (code == 200) {
                back.onSuccess(content, msg);
            } else {
                back.onFail(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            back.onFail("数据解析错误");
        }
    }

    /**
     * 处理初始化数据
     */
    public void handleInitResponse(final String content,
                                   final HttpCallBack back) {

        // data is required, since getJSONObject throws and the catch reports failure, while dialog
        // and init are optional and their absence skips straight to the update check.
        try {
            JSONObject json = new JSONObject(content);
            JSONObject data = json.getJSONObject("data");
            JSONObject dialog = getObject(data, "dialog");

            if (dialog != null) {

                JSONObject init = getObject(dialog, "init");

                if (init != null) {

                    String state = getString(init, "state");
                    String url = getString(init, "url");

                    // Only state "2" makes the dialog non-closable; "1", any other value or a
                    // missing state keeps it closable.
                    boolean closable = "2".equals(state) ? false : true;

                    MLogUtil.info("init", "初始化弹窗是否可退出：" + closable);

                    // The dialog's callback continues with handleUpdate on the same data and back
                    // for success and failure alike, so the update check and final init step run
                    // only after this dialog reports back.
                    MPublicUtil.showMediaDialog(context, url, closable, true, new DialogCloseCallback(this, data, back));


                } else {
                    handleUpdate(data, back);
                }

            } else {
                handleUpdate(data, back);
            }


        } catch (Exception e) {
            e.printStackTrace();

            back.onFail("初始化时发生错误");
        }
    }

    /**
     * Package-private so DialogCloseCallback can resume the init chain here.
     */
    void handleUpdate(final JSONObject data,
                      final HttpCallBack back) {
        try {
            JSONObject update = getObject(data, "update");

            if (update != null) {
                String state = getString(update, "state");

                String desc = getString(update, "desc");

                String updateUrl = getString(update, "update_url");

                // State "1" shows the update dialog with true and ends the chain here: back gets
                // neither onSuccess nor onFail on this path.
                if ("1".equals(state)) {
                    UpdateDialogUtil.showUpdateDialog(context, true, desc, updateUrl);
                } else {

                    // Any other state still shows the update dialog, with false, and then
                    // continues to handleInitData; a missing update object skips the dialog
                    // entirely.
                    UpdateDialogUtil.showUpdateDialog(context, false, desc, updateUrl);

                    handleInitData(data, back);
                }
            } else {
                handleInitData(data, back);

            }

        } catch (Exception e) {
            e.printStackTrace();
            back.onFail("更新数据解析失败");
        }
    }

    /**
     * Final init step and the only one in the chain that calls back.onSuccess; it stores the
     * device type and URLs from data and then reports with empty content.
     */
    private void handleInitData(final JSONObject data,
                                final HttpCallBack back) {

        try {

            // device is optional; when present it is decoded through MPublicUtil.unZipString,
            // parsed as JSON, and its id is compared with a fixed value to set the stored new-type
            // flag, and when absent that flag keeps its stored value.
            if (data.has("device")) {
                String device = data.getString("device");

                String dev = MPublicUtil.unZipString(context, device);

                JSONObject devJson = new JSONObject(dev);

                String id = getString(devJson, "id");

                if ("JkRxRKO1".equals(id)) {
                    SdkDataStore.setNewType(context, true);
                } else {
                    SdkDataStore.setNewType(context, false);
                }

            }


            String page = getString(data, "web_page");

            // Empty or missing values keep whatever URL UrlConfig already holds.
            if (!TextUtils.isEmpty(page)) {
                UrlConfig.setWebPageUrl(page);
            }

            String api = getString(data, "api");

            if (!TextUtils.isEmpty(api)) {
                UrlConfig.setApiUrl(api);
            }

            // The whole data object is stored as a string, including its update and dialog parts.
            SdkDataStore.setInitGameData(context, data.toString());

            back.onSuccess("", "初始化完成");
        } catch (Exception e) {
            e.printStackTrace();
            back.onFail("API接口解析失败");

        }
    }

    /**
     * The data object's device field is decoded and parsed as at login, and the bundle carries the
     * order number under no, cch_data, the url from the decoded device, and type new or old; this
     * type check compares against a different fixed value than the init and login paths use.
     */
    public void handlePayResponse(String data, MsdkCallback callback) {

        try {
            JSONObject json = new JSONObject(data);

            JSONObject inner_data = getObject(json, "data");

            if (inner_data != null) {
                String r_order_no = getString(inner_data, "r_order_no");

                String cch_data = getString(inner_data, "cch_data");

                String device = getString(inner_data, "device");

                String jsonDev = MPublicUtil.unZipString(context, device);

                JSONObject jsonObject = new JSONObject(jsonDev);

                String type = "";
                String pay_url = "";

                if (jsonObject != null) {
                    type = getString(jsonObject, "id");

                    pay_url = getString(jsonObject, "pay_url");
                }

                if (callback != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("no", r_order_no);
                    bundle.putString("cch_data", cch_data);
                    // type is new only when the decoded id matches this fixed value, and old for
                    // any other id, including a missing one.
                    bundle.putString("type", "ff9aCXiM".equals(type) ? "new" : "old");
                    bundle.putString("url", pay_url);
                    callback.onSuccess(bundle);
                }
            } else {
                // A missing data object reports the empty-pay-data message.
                callback.onFail("支付数据为空");
            }

        } catch (JSONException e) {
            e.printStackTrace();

            callback.onFail("支付时发生错误");
        }

    }


    // 处理登录
    public void handleLoginResponse(String data, MsdkCallback callback) {

        // The uinfo string in data is decoded and parsed, and its uid, uname, vname and pwd are
        // saved to SdkDataStore before anything is reported, so a later failure in this method
        // still leaves them stored.
        try {
            JSONObject jsonData = new JSONObject(data);

            JSONObject inner_data = getObject(jsonData, "data");

            String uinfo = getString(inner_data, "uinfo");

            String uinfoDeCodeData = MPublicUtil.unZipString(context, uinfo);

            JSONObject userInfo = new JSONObject(uinfoDeCodeData);

            SdkDataStore.setUserId(context, getString(userInfo, "uid"));
            SdkDataStore.setUserName(context, getString(userInfo, "uname"));

            SdkDataStore.setUserVname(context, getString(userInfo, "vname"));

            SdkDataStore.setUserPassword(context, getString(userInfo, "pwd"));

            String access_token = getString(inner_data, "access_token");

            SdkDataStore.setUserToken(context, access_token);

            // The account entry is built by reading the just-stored values back from SdkDataStore,
            // so it holds whatever the store returns rather than the raw uinfo fields.
            UserInfoBean userInfoBean = new UserInfoBean();

            userInfoBean.setUname(SdkDataStore.getUserName(context));
            userInfoBean.setVname(SdkDataStore.getUserVname(context));
            userInfoBean.setPwd(SdkDataStore.getUserPassword(context));

            MPublicUtil.addAccount(context, userInfoBean);

            // 解析渠道码，判断渠道
            String device = getString(inner_data, "device");

            String device_data = MPublicUtil.unZipString(context, device);

            JSONObject jsonObject = new JSONObject(device_data);

            String id = "";

            if (jsonObject != null) {
                id = getString(jsonObject, "id");
                // Same fixed-value check as handleInitData, so a login overwrites the new-type
                // flag set during init.
                SdkDataStore.setNewType(context, "JkRxRKO1".equals(id));
            }

            String cch_data = getString(inner_data, "cch_data");


            // dialog弹框信息
            String dialog = getString(inner_data, "dialog");

            //激活标识
            String app_active = getString(inner_data, "app_active");

            // The bundle carries token, type (new when the id matched), cch_data, the raw dialog
            // string and app_active, all read as strings.
            Bundle bun = new Bundle();

            bun.putString("token", access_token);
            bun.putString("type", "JkRxRKO1".equals(id) ? "new" : "old");
            bun.putString("cch_data", cch_data);
            bun.putString("dialog", dialog);
            bun.putString("app_active", app_active);
            callback.onSuccess(bun);

        } catch (Exception e) {
            e.printStackTrace();

            callback.onFail("登录时发生错误.");
        }
    }

    // 处理游戏激活信息
    public void handleGameActive(String data, HttpCallBack callback) {

        // active is read through readInt and returned as its decimal text, so 1 becomes "1"; a
        // missing data object fails.
        try {

            JSONObject jsonObject = new JSONObject(data);

            JSONObject inner_data = jsonObject.getJSONObject("data");

            int active = readInt(inner_data, "active");

            if (callback != null) {
                callback.onSuccess(active + "", "success");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            callback.onFail("获取游戏激活状态失败");
        }

    }

    //解析用户激活码信息
    public void handleUserActive(String data, HttpCallBack callback) {

        try {
            JSONObject jsonObject = new JSONObject(data);

            JSONObject inner_data = jsonObject.getJSONObject("data");

            // Unlike handleGameActive, getInt here throws on a missing active, which sends the
            // failure message instead.
            int active = inner_data.getInt("active");

            if (callback != null) {
                callback.onSuccess(active + "", "success");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            callback.onFail("获取用户激活码数据失败");
        }

    }


    // 处理获取激活码数据
    public void handleActivationCode(String data, MsdkCallback callback) {

        try {
            JSONObject jsonObject = new JSONObject(data);

            // state, url, a_qq_group_key and code_id are read from the top level of the reply, not
            // from a data object; only state "1" yields a bundle.
            String state = getString(jsonObject, "state");

            if ("1".equals(state)) {

                String url = getString(jsonObject, "url");

                String a_qq_group_key = getString(jsonObject, "a_qq_group_key");

                String code_id = getString(jsonObject, "code_id");

                Bundle bundle = new Bundle();
                bundle.putString("url", url);
                bundle.putString("a_qq_group_key", a_qq_group_key);
                bundle.putString("code_id", code_id);

                callback.onSuccess(bundle);

            } else {
                callback.onFail("不需要激活码");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            callback.onFail("");
        }
    }

    // 处理角色创建时间
    public void handleRoleCreateTime(final String data, final HttpCallBack back) {
        System.out.println("处理角色创建时间");

        try {
            JSONObject jsonObject = new JSONObject(data);
            JSONObject inner_data = jsonObject.getJSONObject("data");
            // create_time must be present and greater than zero; 0 or a negative value reports the
            // incorrect-value message, and an accepted value is passed as text in onSuccess's
            // first argument.
            if (inner_data.has("create_time")) {
                int createTime = inner_data.getInt("create_time");
                if (createTime > 0) {
                    back.onSuccess(createTime + "", "success");
                } else {
                    back.onFail("create_time的值不正确");
                }
            } else {
                back.onFail("json数据没有字段：create_time");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            back.onFail("解析角色创建时间发生错误.");
        }

    }

    public void handleServiceTime(final String data, HttpCallBack back) {
        System.out.println("获取服务器时间");
        try {
            JSONObject jsonObject = new JSONObject(data);
            JSONObject inner_data = jsonObject.getJSONObject("data");
            // Same rules as handleRoleCreateTime, applied to service_time.
            if (inner_data.has("service_time")) {
                int serviceTime = inner_data.getInt("service_time");
                if (serviceTime > 0) {
                    back.onSuccess(serviceTime + "", "success");
                } else {
                    back.onFail("service_time的值不正确");
                }
            } else {
                back.onFail("json数据没有字段：service_time");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            back.onFail("获取服务器时间发生错误.");
        }
    }

    /**
     * Both private helpers defer to MJsonObjUtils, so what a missing key yields is decided there.
     */
    private JSONObject getObject(JSONObject json, String key) {
        return MJsonObjUtils.getJsonObj(json, key);
    }

    private String getString(JSONObject json, String key) {
        return MJsonObjUtils.getJsonStr(json, key);
    }

}
