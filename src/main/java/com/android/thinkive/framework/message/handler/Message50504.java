/*
 * Removes the local-broadcast listeners registered under notiName through TkLocalBroadcastManager.
 * An empty name returns -5050401 and unregisters nothing; otherwise the result is 1.
 */
package com.android.thinkive.framework.message.handler;

import android.content.Context;
import android.text.TextUtils;

import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.IMessageHandler;
import com.android.thinkive.framework.message.MessageManager;
import com.android.thinkive.framework.message.TkLocalBroadcastManager;

import org.json.JSONObject;

/**
 * @Description: 注销广播
 */
public class Message50504 implements IMessageHandler {
    @Override
    public String handlerMessage(Context context, AppMessage appMessage) {
        JSONObject msg = appMessage.getContent();
        String notiName = msg.optString("notiName");            // 通知名称(必选项)

        if (TextUtils.isEmpty(notiName)) {      // 如果通知名称为空
            return MessageManager.getInstance()
                    .buildMessageReturn(-5050401,
                            "通知名称不能为空", null);
        }

        // 注销广播监听器
        TkLocalBroadcastManager.getInstance().unRegisterListener(
                new String[] { notiName });

        return MessageManager.getInstance().buildMessageReturn(
                1, null, null);
    }
}
