/*
 * Hands the message to the web view manager's send-to-all-H5 call and returns success without
 * checking the outcome of that call.
 */
package com.android.thinkive.framework.message.handler;

import android.content.Context;

import com.android.thinkive.framework.WebViewManager;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.IMessageHandler;
import com.android.thinkive.framework.message.MessageManager;

/**
 * 发给所有WEB页面的消息
 */
public class Message50117 implements IMessageHandler {

    @Override
    public String handlerMessage(Context context, final AppMessage appMessage) {

        WebViewManager.getInstance().sendMessageToAllH5(appMessage);
        return MessageManager.getInstance().buildMessageReturn(1, null, null);
    }

}
