package com.testin.agent.upload;

/**
 * 上传设置：宿主初始化时设置。
 */
public class SdkInfo {
    /** 缓存文件的上传地址 */
    public static String uploadUrl = "";
    /** 缓存根目录（须已存在，如 context.getFilesDir().getPath()），缓存放在其下的 Testin 目录 */
    public static String storageRoot;
}
