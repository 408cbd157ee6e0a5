package com.testin.agent.crash;

import android.content.Context;

/**
 * SDK 全局配置：宿主在初始化时设置 appContext 与上报选项。
 */
public class AgentConfig {
    /** 应用的 Context，网络与 Wi-Fi 判断都用它 */
    public static Context appContext;
    /** 上报选项，类加载时即创建，永不为 null */
    public static AgentConfig config = new AgentConfig();
    /** 为 true 时缓存文件不论 reportOnBack 都上传 */
    public static boolean reportAlways = false;

    /** 只在 Wi-Fi 下上报 */
    public boolean reportOnlyWifi = false;
    /** 允许上传缓存的日志文件 */
    public boolean reportOnBack = true;

    public boolean isReportOnlyWifi() {
        return reportOnlyWifi;
    }

    public boolean isReportOnBack() {
        return reportOnBack;
    }
}
