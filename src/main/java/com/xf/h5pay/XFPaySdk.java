/*
 * Provides the SDK's public entry points. init stores the debug flag, fills appId, appKey and
 * packageId from the manifest meta-data unless they are already set, and shows a toast for the
 * first value that is still missing. sdkPay ignores any call within 2 seconds of the last accepted
 * one and otherwise starts the payment through PayManager. The PAY_ constants are the result codes
 * that PayManager.onPayResult passes to IXFPayCallback.
 */
package com.xf.h5pay;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.xf.h5pay.bean.XFPayBean;
import com.xf.h5pay.storage.CryptoUtil;

import org.json.JSONException;

public class XFPaySdk {

    /**
     * These codes reach the caller through IXFPayCallback.OnPayComplete, together with the current
     * order id.
     */
    public static final int PAY_DEFAULT = 0;//默认值
    public static final int PAY_SUCCESS = 1000;//成功
    public static final int PAY_FAILED = 1001;//失败
    public static final int PAY_CANCEL = 1002;//取消

    private static long lastClickTime;

    //初始化配置
    public static void init(Activity ctx, boolean isOpenDebug) {
        SdkConfig.sandboxMode = isOpenDebug;
        CryptoUtil.fetchCity();
        try {
            ApplicationInfo aInfo = ctx.getPackageManager()
                    .getApplicationInfo(ctx.getPackageName(),
                            PackageManager.GET_META_DATA);
            // Values already set in SdkConfig win over manifest meta-data. APPID and PACKAGEID are
            // read as stored (int or string); a missing key, or no meta-data at all, leaves them empty.
            Bundle metaData = aInfo.metaData != null ? aInfo.metaData : new Bundle();
            if (TextUtils.isEmpty(SdkConfig.appId)) {
                SdkConfig.appId = metaData.get("APPID") == null ? "" : metaData.get("APPID") + "";
            }
            if (TextUtils.isEmpty(SdkConfig.appKey)) {
                // getString returns null when APPKEY is missing or is not stored as a string, and
                // the isEmpty check below treats that null as missing.
                SdkConfig.appKey = metaData.getString("APPKEY");
            }
            if (TextUtils.isEmpty(SdkConfig.packageId)) {
                SdkConfig.packageId = metaData.get("PACKAGEID") == null ? "" : metaData.get("PACKAGEID") + "";
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Only the first missing value is reported, and init finishes either way, without
        // throwing.
        if (TextUtils.isEmpty(SdkConfig.appId)) {
            Toast.makeText(ctx, "APPID错误", Toast.LENGTH_LONG).show();
        } else if (TextUtils.isEmpty(SdkConfig.appKey)) {
            Toast.makeText(ctx, "APPKEY错误", Toast.LENGTH_LONG).show();
        } else if (TextUtils.isEmpty(SdkConfig.packageId)) {
            Toast.makeText(ctx, "PACKAGEID错误", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 防止快速点击SDK充值
     *
     * @return 是否快速点击
     */
    public static synchronized boolean isFastClick() {

        long time = System.currentTimeMillis();
        // A call within 2000 ms of the last accepted click is rejected without updating
        // lastClickTime. For example, with clicks at 0, 1500 and 2100 ms, the 1500 ms click is
        // dropped and the 2100 ms click is accepted.
        if (time - lastClickTime < 2000) {
            return true;
        }
        lastClickTime = time;
        return false;

    }

    public static void sdkPay(Activity ctx, XFPayBean xfPayBean, IXFPayCallback payCallback) {
        if (isFastClick()) {
            return;
        }
        try {
            PayManager.getInstance().startPay(ctx, xfPayBean, payCallback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
