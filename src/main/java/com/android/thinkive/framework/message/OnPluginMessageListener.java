package com.android.thinkive.framework.message;

/**
 * 消息监听，提供给各个模块使用该方法接收消息
 *
 *
 */
public interface OnPluginMessageListener {
    /**
     * 消息监听，提供给各个模块使用该方法接收消息
     * @param msg
     */
    void onMessage(AppMessage msg);
}
