/*
 * Plain mutable holder for one platform account's user name, display name and password; each
 * getter returns whatever its setter last stored, and null before that.
 */
package com.dalterio.sdk.core.model.bean;

/**
 * 平台账号信息：用户名、显示名、密码。
 */
public class UserInfoBean {
    private String uname;
    private String vname;
    private String pwd;

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public String getVname() {
        return vname;
    }

    public void setVname(String vname) {
        this.vname = vname;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }
}
