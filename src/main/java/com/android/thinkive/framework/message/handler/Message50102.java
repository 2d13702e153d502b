/*
 * Forwards the page's menu type and open type to the native callback in a fresh JSON object, then
 * replies with success code 1.
 */
package com.android.thinkive.framework.message.handler;

import android.content.Context;

import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.IMessageHandler;
import com.android.thinkive.framework.message.MessageManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 将菜单类型和打开方式回调给原生
 */
public class Message50102 implements IMessageHandler {

    @Override
    public String handlerMessage(Context context, AppMessage appMessage) {
        JSONObject contentMap = appMessage.getContent();

        String menuType = contentMap.optString("menuType");
        String openType = contentMap.optString("openType");
        //转为JSON
        JSONObject content = new JSONObject();
        // Only these two keys are copied. A key missing from the page's content becomes an empty
        // string, and a put failure is only logged, so the callback below still runs.
        try {
            content.put("menuType",menuType);
            content.put("openType",openType);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        MessageManager.getInstance().onNativeCallback(appMessage,content);
        return MessageManager.getInstance().buildMessageReturn(1, null, null);
    }
}
