/*
 * Keeps the API and web-page base URLs as process-wide static strings, both empty until a setter
 * runs; MReqPublic reads apiUrl at request time.
 */
package com.dalterio.msdk.http;

/**
 * 平台地址设置：接口根地址 apiUrl 与网页根地址 webPageUrl，由初始化应答（或运行环境）设置。
 */
public class UrlConfig {

    public static String apiUrl = "";

    public static String webPageUrl = "";

    public static void setApiUrl(String url) {
        apiUrl = url;
    }

    public static void setWebPageUrl(String url) {
        webPageUrl = url;
    }
}
