/*
 * Mutable response holder of eight String properties, exposed as JavaBean getter and setter pairs.
 * A property absent from the parsed reply stays null. Numeric values such as the error code are
 * kept as text, so callers compare them with equals, and only after a null check.
 */
package com.xf.h5pay.bean;

/**
 * 支付服务器应答（fastjson 解析）：下单、状态查询、账号绑定、注册、实名与支付方式配置共用。
 */
public class PayBean {
    /**
     * A String, not an int: compare it with equals rather than ==.
     */
    private String errorcode;
    private String msg;
    private String status;
    private String mode;
    private String exist;
    private String orderid;
    private String weixin;
    private String token;

    public String getErrorcode() {
        return errorcode;
    }

    public void setErrorcode(String errorcode) {
        this.errorcode = errorcode;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getExist() {
        return exist;
    }

    public void setExist(String exist) {
        this.exist = exist;
    }

    public String getOrderid() {
        return orderid;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public String getWeixin() {
        return weixin;
    }

    public void setWeixin(String weixin) {
        this.weixin = weixin;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
