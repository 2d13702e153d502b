package com.android.thinkive.framework.message;

import android.content.Context;

/**
 * 插件消息处理器：类名为 Message + 消息号，由 MessageService 反射创建
 */
public interface IMessageHandler {
    String handlerMessage(Context context, AppMessage appMessage);
}
