/*
 * Response holder shared by several services. It has String status fields and six List<Info>
 * collections, each exposed as a JavaBean getter and setter pair so that a JSON mapper can fill it
 * by property name. Anything missing from a reply stays null, including the lists, so callers must
 * null-check before iterating.
 */
package com.xf.login.bean;

import java.util.List;

/**
 * 登录、客服、消息接口的应答（fastjson 解析）
 */
public class LoginBean {
    /**
     * Kept as text; compare it with equals after a null check.
     */
    private String errorcode;
    private String msg;
    private String nickname;
    private String openId;
    private String token;
    private String status;
    private String mode;
    private String exist;
    /**
     * Each list is stored and returned by reference, so edits made through a getter's result
     * change the bean's own data.
     */
    private List<Info> familiarIssue;
    private List<Info> familiarIssueParticulars;
    private List<Info> issueList;
    private List<Info> issueParticulars;
    private List<Info> messageHurdle;
    private List<Info> messageHurdleParticulars;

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

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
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

    public List<Info> getFamiliarIssue() {
        return familiarIssue;
    }

    public void setFamiliarIssue(List<Info> familiarIssue) {
        this.familiarIssue = familiarIssue;
    }

    public List<Info> getFamiliarIssueParticulars() {
        return familiarIssueParticulars;
    }

    public void setFamiliarIssueParticulars(List<Info> familiarIssueParticulars) {
        this.familiarIssueParticulars = familiarIssueParticulars;
    }

    public List<Info> getIssueList() {
        return issueList;
    }

    public void setIssueList(List<Info> issueList) {
        this.issueList = issueList;
    }

    public List<Info> getIssueParticulars() {
        return issueParticulars;
    }

    public void setIssueParticulars(List<Info> issueParticulars) {
        this.issueParticulars = issueParticulars;
    }

    public List<Info> getMessageHurdle() {
        return messageHurdle;
    }

    public void setMessageHurdle(List<Info> messageHurdle) {
        this.messageHurdle = messageHurdle;
    }

    public List<Info> getMessageHurdleParticulars() {
        return messageHurdleParticulars;
    }

    public void setMessageHurdleParticulars(List<Info> messageHurdleParticulars) {
        this.messageHurdleParticulars = messageHurdleParticulars;
    }
}
