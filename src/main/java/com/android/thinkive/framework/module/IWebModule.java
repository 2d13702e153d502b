package com.android.thinkive.framework.module;

import com.android.thinkive.framework.message.AppMessage;

/**
 * 持有 WebView 的模块：代为把消息发给它的 H5
 */
public interface IWebModule extends IModule {
    /**
     * Called on the most recently registered web module, or on the module named by the sender.
     */
    void sendMessageByWebModule(AppMessage appMessage);
}
