/*
 * Sends a local broadcast named by notiName, carrying notiObject and notiUserInfo in one JSON
 * object. An empty name or object returns its own negative code and sends nothing; otherwise the
 * result is 1.
 */
package com.android.thinkive.framework.message.handler;

import android.content.Context;
import android.text.TextUtils;

import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.IMessageHandler;
import com.android.thinkive.framework.message.MessageManager;
import com.android.thinkive.framework.message.TkLocalBroadcastManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 发送广播
 */
public class Message50502 implements IMessageHandler {
    @Override
    public String handlerMessage(Context context, AppMessage appMessage) {
        JSONObject msg = appMessage.getContent();
        String notiName = msg.optString("notiName");        // 通知名称(必填项)
        String notiObject = msg.optString("notiObject");    // 通知对象(必填项)
        // optString gives "" when notiUserInfo is absent, so the key is always present in the
        // broadcast, possibly empty.
        String notiUserInfo = msg.optString("notiUserInfo");// 通知参数(可选项)

        if (TextUtils.isEmpty(notiName)) {      // 如果通知名称为空
            return MessageManager.getInstance().buildMessageReturn(-5050201,
                    "通知名称不能为空", null);
        }

        if (TextUtils.isEmpty(notiObject)) {    // 如果通知对象为空
            return MessageManager.getInstance().buildMessageReturn(-5050202,
                    "通知对象不能为空", null);
        }

        JSONObject outData = new JSONObject();
        try {
            outData.put("notiObject", notiObject);      // 通知对象
            outData.put("notiUserInfo", notiUserInfo);  // 通知参数

            TkLocalBroadcastManager.getInstance().sendBroadcast(notiName,
                        outData);                          // 发送广播通知

        } catch (JSONException e) {
        }

        return MessageManager.getInstance().buildMessageReturn(
                1, null, null);
    }
}
