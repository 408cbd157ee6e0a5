/*
 * Holds the goods, amount, server order id, extern value and app name for one payment;
 * PayManager.startPay fills it and createOrder's response adds the order id.
 */
package com.xf.h5pay;

import android.text.TextUtils;

public class PayOrder {
    private String goods;
    private String amount;
    private String orderId;
    private String extern;
    private String appName;

    public String getGoods() {
        return goods;
    }

    public void setGoods(String goods) {
        this.goods = goods;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getExtern() {
        return extern;
    }

    public void setExtern(String extern) {
        // A null or empty extern is stored as "nil", so after this setter runs the getter never
        // returns an empty value.
        this.extern = TextUtils.isEmpty(extern) ? "nil" : extern;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }
}
