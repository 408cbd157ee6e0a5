package com.xf.h5pay;

/**
 * 支付结果回调。code 为 XFPaySdk.PAY_* 之一（PayManager.onPayResult 只发出 PAY_SUCCESS 与 PAY_CANCEL）。
 */
public interface IXFPayCallback {

    void OnPayComplete(int code, String orderId);
}
