/*
 * Runs the H5 payment flow through a single shared instance. startPay records the order details
 * and calls createOrder; its success response stores the server's order id and calls
 * queryPayStatus, which chooses a dialog from the flags in the reply. Each request goes through
 * the Volley queue with an appKey header and appId, packageId and openId parameters. onPayResult
 * shows a toast and passes the code and current order id to the callback that startPay saved.
 * Because currentOrder and payCallback are single shared fields, a second payment replaces the
 * first payment's values.
 */
package com.xf.h5pay;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.xf.h5pay.bean.PayBean;
import com.xf.h5pay.bean.XFPayBean;
import com.xf.h5pay.dialog.PayDialog;
import com.xf.h5pay.dialog.PerfectAccountDialog;
import com.xf.h5pay.dialog.RealNameDialog;
import com.xf.h5pay.storage.FastJsonRequest;
import com.xf.h5pay.storage.PreferencesUtil;

import org.json.JSONException;

import java.util.HashMap;
import java.util.Map;

public class PayManager {

    private static PayManager instance = null;
    private IXFPayCallback payCallback;
    private PayOrder currentOrder;

    private PayManager() {
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public synchronized static PayManager getInstance() {
        if (instance == null) {
            instance = new PayManager();
        }
        return instance;
    }

    /**
     *  查询充值状态  是否存在充值记录
     */
    public void queryPayStatus(final Activity ctx) {
        Map<String, String> headers = new HashMap<>();
        headers.put("appKey", SdkConfig.appKey);
        Map<String, String> params = new HashMap<>();
        params.put("appId", SdkConfig.appId);
        params.put("packageId", SdkConfig.packageId);
        // The openId is read from preferences under "openId|xfyx", or an empty string if none is
        // stored.
        params.put("openId", (String) PreferencesUtil.getValue(ctx, "openId|xfyx", ""));

        RequestQueue requestQueue = FastJsonRequest.getRequestQueue(ctx);
        FastJsonRequest<PayBean> request = new FastJsonRequest<PayBean>(SdkConfig.queryStatusUrl, PayBean.class, new Response.Listener<PayBean>(){
            @Override
            public void onResponse(PayBean info) {
                // Only errorcode "0" continues; any other code shows the server's message. A
                // status other than "1" opens the pay dialog. Status "1" with a mode other than
                // "1" opens account completion. Status "1" with mode "1" opens the pay dialog if
                // exist is "1", otherwise real-name verification; for example, "0", "1", "1", "0"
                // leads to RealNameDialog.
                if (info.getErrorcode().equals("0")) {
                    if (info.getStatus().equals("1")) {
                        if (info.getMode().equals("1")) {
                            if (info.getExist().equals("1")) {
                                /**
                                 * 实名充值信息存在直接进入充值界面
                                 */
                                PayDialog payDialog = new PayDialog(ctx);
                                payDialog.build().show();
                            } else {
                                /**
                                 * 实名充值信息不存在，进入实名认证界面
                                 */
                                RealNameDialog realNameDialog = new RealNameDialog(ctx);
                                realNameDialog.build().show();
                            }
                        } else {
                            /**
                             * 完善信息界面
                             */
                            PerfectAccountDialog perfectAccountDialog = new PerfectAccountDialog(ctx);
                            perfectAccountDialog.buildView().show();
                        }
                    } else {
                        /**
                         *   选择支付方式界面
                         */
                        PayDialog payDialog = new PayDialog(ctx);
                        payDialog.build().show();
                    }
                } else {
                    Toast.makeText(ctx, info.getMsg(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(ctx, error.toString(), Toast.LENGTH_LONG).show();
                // A network error shows the error text and ends the payment with PAY_FAILED
                // through onPayResult.
                onPayResult(ctx, XFPaySdk.PAY_FAILED);
            }
        }, params, headers);
        // Volley waits up to 500000 ms on the first attempt and retries once, raising the timeout
        // by 500000 × 1.0 to 1000000 ms for the retry.
        request.setRetryPolicy(new DefaultRetryPolicy(500000, 1, 1.0f));
        requestQueue.add(request);
    }

    /**
     * 开始充值
     */
    public void startPay(Activity ctx, XFPayBean xfPayBean, IXFPayCallback payCallback) throws JSONException {
        // One PayOrder is reused across payments; each call overwrites its fields.
        if (currentOrder == null) {
            currentOrder = new PayOrder();
        }
        // createOrder only enqueues the request and returns; the amount is also sent directly as
        // "money", separately from currentOrder.
        createOrder(ctx, xfPayBean.getAmount());
        currentOrder.setAmount(xfPayBean.getAmount());
        currentOrder.setExtern(xfPayBean.getExtern());
        currentOrder.setGoods(xfPayBean.getGoods());
        currentOrder.setAppName(xfPayBean.getAppname());
        this.payCallback = payCallback;
    }

    /**
     * 创建订单号
     */
    public void createOrder(final Activity ctx, String amount) {
        Map<String, String> headers = new HashMap<>();
        headers.put("appKey", SdkConfig.appKey);
        Map<String, String> params = new HashMap<>();
        params.put("appId", SdkConfig.appId);
        params.put("packageId", SdkConfig.packageId);
        params.put("openId", (String) PreferencesUtil.getValue(ctx, "openId|xfyx", ""));
        params.put("money", amount);
        // The device is identified by its IMEI, or by Build.SERIAL when the IMEI is unavailable.
        params.put("deviceId", SdkConfig.getDeviceIdentifier(ctx));

        RequestQueue requestQueue = FastJsonRequest.getRequestQueue(ctx);
        FastJsonRequest<PayBean> request = new FastJsonRequest<PayBean>(SdkConfig.createOrderUrl, PayBean.class, new Response.Listener<PayBean>(){
            @Override
            public void onResponse(PayBean info) {
                // The response's order id is stored without checking its error code, and the flow
                // moves on to the status query.
                currentOrder.setOrderId(info.getOrderid());
                queryPayStatus(ctx);
            }
        }, new Response.ErrorListener() {
            // An order-creation error ends the payment as failed through the callback.
            @Override
            public void onErrorResponse(VolleyError error) {
                onPayResult(ctx, XFPaySdk.PAY_FAILED);
            }
        }, params, headers);
        // Uses the same timeout and single retry as queryPayStatus.
        request.setRetryPolicy(new DefaultRetryPolicy(500000, 1, 1.0f));
        requestQueue.add(request);
    }

    /**
     * 支付结果
     */
    public void onPayResult(Context ctx, final int code) {
        // PAY_SUCCESS shows "支付完成" and PAY_CANCEL shows "支付失败"; PAY_FAILED and other codes show no
        // toast, but the callback still receives the code.
        switch (code) {
            case XFPaySdk.PAY_SUCCESS:
                Toast.makeText(ctx, "支付完成", Toast.LENGTH_LONG).show();
                break;
            case XFPaySdk.PAY_CANCEL:
                Toast.makeText(ctx, "支付失败", Toast.LENGTH_LONG).show();
                break;
        }
        if (payCallback != null) {
            payCallback.OnPayComplete(code, currentOrder.getOrderId());
        }
    }

    /**
     * Returns the shared, live order object, which is null until the first startPay call.
     */
    public PayOrder getCurrentOrder() {
        return currentOrder;
    }
}
