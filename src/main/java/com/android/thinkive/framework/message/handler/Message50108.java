/*
 * Sends the page's flag value back through the native callback in a new JSON object, then replies
 * with success code 1.
 */
package com.android.thinkive.framework.message.handler;

import android.content.Context;

import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.IMessageHandler;
import com.android.thinkive.framework.message.MessageManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 将 flag 标识回调给原生
 */
public class Message50108 implements IMessageHandler {

    @Override
    public String handlerMessage(Context context, AppMessage appMessage) {
        JSONObject contentMap = appMessage.getContent();

        String flag = contentMap.optString("flag");

        //转为JSON
        JSONObject content = new JSONObject();
        // A missing flag is sent as an empty string. A put failure is only logged, and the
        // callback below still runs with whatever the object holds.
        try {
            content.put("flag",flag);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        MessageManager.getInstance().onNativeCallback(appMessage,content);
        return MessageManager.getInstance().buildMessageReturn(1, null, null);
    }
}
