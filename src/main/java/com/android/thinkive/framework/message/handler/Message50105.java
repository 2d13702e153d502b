/*
 * Answers a page's request to quit the app. The exit call is posted to the framework handler, and
 * the success reply with an empty array is returned before that call runs.
 */
package com.android.thinkive.framework.message.handler;

import android.content.Context;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.IMessageHandler;
import com.android.thinkive.framework.message.MessageManager;

import org.json.JSONArray;

/**
 * H5发送过来  : 退出APP
 */
public class Message50105 implements IMessageHandler {

    @Override
    public String handlerMessage(Context context, AppMessage appMessage) {

        JalvirexInitializer.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                JalvirexInitializer.getInstance().exit();
            }
        });

        return MessageManager.getInstance().buildMessageReturn(1, null, new JSONArray());
    }
}
