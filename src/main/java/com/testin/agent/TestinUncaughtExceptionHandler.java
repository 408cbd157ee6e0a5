package com.testin.agent;

/**
 * 应用自己的崩溃后处理：设置到 CrashHandler.externalHandler 后，崩溃上报完成再调用它，
 * 此时不再交给之前的默认 handler。
 */
public interface TestinUncaughtExceptionHandler {
    void testinUncaughtException();
}
