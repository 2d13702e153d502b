package com.android.thinkive.framework.module;

import com.android.thinkive.framework.message.AppMessage;

/**
 * 模块：接收发给它的插件消息和模块消息
 */
public interface IModule {
    String onMessageReceive(AppMessage appMessage);

    /**
     * Called by ModuleManager for messages addressed to this module and for broadcasts from other
     * modules.
     */
    void onModuleMessage(ModuleMessage moduleMessage);
}
