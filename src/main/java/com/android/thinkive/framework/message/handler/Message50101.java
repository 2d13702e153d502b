/*
 * Passes the page's message content unchanged to the message manager's native-callback path, then
 * always answers with success code 1 and no data.
 */
package com.android.thinkive.framework.message.handler;

import android.content.Context;

import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.IMessageHandler;
import com.android.thinkive.framework.message.MessageManager;

import org.json.JSONObject;

/**
 * H5发送过来  : 原生回调
 */
public class Message50101 implements IMessageHandler {

    @Override
    public String handlerMessage(Context context, AppMessage appMessage) {
        JSONObject contentMap = appMessage.getContent();
        MessageManager.getInstance().onNativeCallback(appMessage, contentMap);
        return MessageManager.getInstance().buildMessageReturn(1, null, null);
    }
}
