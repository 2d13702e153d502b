/*
 * Closes the page that sent the message by finishing the host activity, then returns success.
 */
package com.android.thinkive.framework.message.handler;

import android.app.Activity;
import android.content.Context;

import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.IMessageHandler;
import com.android.thinkive.framework.message.MessageManager;

/**
 * H5发送过来  : 关闭当前的页面
 */
public class Message50114 implements IMessageHandler {

    @Override
    public String handlerMessage(Context context, AppMessage appMessage) {

        // The context must be an Activity; any other context makes this cast throw
        // ClassCastException.
        Activity hostActivity = (Activity) context;
        hostActivity.finish();

        return MessageManager.getInstance().buildMessageReturn(1, null, null);
    }
}
