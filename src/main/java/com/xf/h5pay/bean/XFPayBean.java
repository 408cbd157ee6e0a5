/*
 * Mutable request holder for one payment: amount, app name, pass-through extra and goods name, all
 * Strings that stay null until set.
 */
package com.xf.h5pay.bean;

/**
 * 游戏发起的支付请求：金额（分）、应用名、透传参数、商品名。
 */
public class XFPayBean {
    /**
     * Held as text, so the caller formats the number, and nothing here checks that it is numeric.
     */
    private String amount;
    private String appname;
    private String extern;
    private String goods;

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getAppname() {
        return appname;
    }

    public void setAppname(String appname) {
        this.appname = appname;
    }

    public String getExtern() {
        return extern;
    }

    public void setExtern(String extern) {
        this.extern = extern;
    }

    public String getGoods() {
        return goods;
    }

    public void setGoods(String goods) {
        this.goods = goods;
    }
}
