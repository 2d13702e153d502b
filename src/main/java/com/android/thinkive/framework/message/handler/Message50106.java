/*
 * Shows the message's content text as a short native toast, replying through MessageManager with
 * code 1 on success or -5010601 when the text is empty.
 */
package com.android.thinkive.framework.message.handler;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.IMessageHandler;
import com.android.thinkive.framework.message.MessageManager;

import org.json.JSONObject;

/**
 * H5发送过来  : 原生Toast提示
 */
public class Message50106 implements IMessageHandler {

    @Override
    public String handlerMessage(Context context, AppMessage appMessage) {
        JSONObject contentMap = appMessage.getContent();

        // optString returns an empty string when the key is missing, so an absent key is rejected
        // by the empty check below.
        String content = contentMap.optString("content");

        if (TextUtils.isEmpty(content)) {
            return MessageManager.getInstance().buildMessageReturn(-5010601, "提示内容不能为空", null);
        }

        Toast.makeText(context, content, Toast.LENGTH_SHORT).show();

        return MessageManager.getInstance().buildMessageReturn(1, null, null);
    }
}
