/*
 * Holds one record used by every list adapter here: tickets, common questions and messages all
 * read from the same set of string fields. The class only stores values; it has no constructor of
 * its own, so a new instance starts with every field null until its setter is called. The adapters
 * choose what to show from a few of these values: status "1" marks a ticket as processed and picks
 * finishTime over createTime; type "2" with status "1" changes a message title's colour; appId "0"
 * selects a built-in icon instead of the app's own.
 */
package com.xf.login.bean;

/**
 * Every field is a String, including ids, times and flags, so the adapters compare codes such as
 * "1" or "0" with equals rather than as numbers.
 */
public class Info {
    private String id;               //id
    private String title;            //title
    private String createTime;       //时间
    private String finishTime;       //时间
    /**
     * Read by InfoListAdapter and the type-"2" branch of the message adapters, which call equals
     * on it, so rows shown there need it set.
     */
    private String status;           //状态（1：已处理）
    private String describes;        //描述
    private String device;
    private String phone;            //联系电话
    private String qq;               //QQ
    private String img;              //图片
    private String result;           //回复
    private String openId;           //用户OpenId
    private String appName;          //游戏名称
    private String packageName;      //游戏包名
    private String playerName;       //角色名称
    private String serverName;       //区服名称
    private String opName;
    /**
     * Compared with "1", "2" and "3" by the message adapters; only "2" changes what they display.
     */
    private String type;
    /**
     * "0" makes the message adapters show the bundled float button icon.
     */
    private String appId;            //游戏id
    private String questions;        //常见问题描述
    private String answer;           //常见问题答案
    private String content;
    private String wxNumber ;        //微信号
    private String wximg ;
    private String wxUrl;
    /**
     * Shown only by the third message list as a second title under the main one.
     */
    private String letTitle;          //消息标题

    /**
     * Getters return the stored reference as is, or null when the matching setter was never
     * called.
     */
    public String getAnswer() {
        return answer;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppName() {
        return appName;
    }

    public String getContent() {
        return content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getDescribes() {
        return describes;
    }

    public String getDevice() {
        return device;
    }

    public String getFinishTime() {
        return finishTime;
    }

    public String getId() {
        return id;
    }

    public String getImg() {
        return img;
    }

    /**
     * Returns the message title that MsgItemThreeAdapter shows next to the main title.
     */
    public String getLetTitle() {
        return letTitle;
    }

    public String getOpName() {
        return opName;
    }

    public String getOpenId() {
        return openId;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getPhone() {
        return phone;
    }

    public String getPlayerName() {
        return playerName;
    }

    public String getQq() {
        return qq;
    }

    public String getQuestions() {
        return questions;
    }

    public String getResult() {
        return result;
    }

    public String getServerName() {
        return serverName;
    }

    /**
     * Returns the raw status code; the adapters treat only "1" as special and every other value,
     * empty included, as not processed.
     */
    public String getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getWxNumber() {
        return wxNumber;
    }

    public String getWxUrl() {
        return wxUrl;
    }

    public String getWximg() {
        return wximg;
    }

    /**
     * Setters store the value without any check, so null or empty strings are kept as given.
     */
    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setDescribes(String describes) {
        this.describes = describes;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public void setFinishTime(String finishTime) {
        this.finishTime = finishTime;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setLetTitle(String letTitle) {
        this.letTitle = letTitle;
    }

    public void setOpName(String opName) {
        this.opName = opName;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPlayerName(String playerName) {
        this.playerName = playerName;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public void setQuestions(String questions) {
        this.questions = questions;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    /**
     * Setting "1" switches InfoListAdapter from showing createTime to finishTime for this record.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setWxNumber(String wxNumber) {
        this.wxNumber = wxNumber;
    }

    public void setWxUrl(String wxUrl) {
        this.wxUrl = wxUrl;
    }

    public void setWximg(String wximg) {
        this.wximg = wximg;
    }

    /**
     * Lists every field in declaration order; string concatenation prints an unset field as null.
     */
    @Override
    public String toString() {
        return "Info{" +
                "id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", createTime='" + createTime + '\'' +
                ", finishTime='" + finishTime + '\'' +
                ", status='" + status + '\'' +
                ", describes='" + describes + '\'' +
                ", device='" + device + '\'' +
                ", phone='" + phone + '\'' +
                ", qq='" + qq + '\'' +
                ", img='" + img + '\'' +
                ", result='" + result + '\'' +
                ", openId='" + openId + '\'' +
                ", appName='" + appName + '\'' +
                ", packageName='" + packageName + '\'' +
                ", playerName='" + playerName + '\'' +
                ", serverName='" + serverName + '\'' +
                ", opName='" + opName + '\'' +
                ", type='" + type + '\'' +
                ", appId='" + appId + '\'' +
                ", questions='" + questions + '\'' +
                ", answer='" + answer + '\'' +
                ", content='" + content + '\'' +
                ", wxNumber='" + wxNumber + '\'' +
                ", wximg='" + wximg + '\'' +
                ", wxUrl='" + wxUrl + '\'' +
                ", letTitle='" + letTitle + '\'' +
                '}';
    }
}
