package com.android.thinkive.framework.module;

/**
 * 模块消息的处理结果回调
 */
public interface ModuleCallback {
    void onModuleMessageCallback(String result);
}
