/*
 * Registers a local-broadcast listener for notiName on behalf of the page. Each matching
 * broadcast's user info is tagged with callbackFuncNo and sent through the JS callback as a
 * one-element array with code 0. A validation failure returns a negative code and registers
 * nothing.
 */
package com.android.thinkive.framework.message.handler;

import android.content.Context;
import android.text.TextUtils;

import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.ICallBack;
import com.android.thinkive.framework.message.IMessageHandler;
import com.android.thinkive.framework.message.MessageManager;
import com.android.thinkive.framework.message.TkLocalBroadcastManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 注册广播
 */
public class Message50503 implements IMessageHandler {
    private ICallBack mICallback;
    @Override
    public String handlerMessage(Context context, AppMessage appMessage) {
        JSONObject msg = appMessage.getContent();
        String notiName = msg.optString("notiName");            // 通知名称(必选项)
        final String callbackFuncNo = msg.optString("callbackFuncNo");    // 监听回调通知功能号(必选项)

        // Stored before validation, so a rejected request still replaces the callback. Listeners
        // read this field when a broadcast arrives, so a later call on this instance redirects
        // earlier listeners as well.
        if (!TextUtils.isEmpty(appMessage.getIsJsCallBack()) && "1".equals(appMessage.getIsJsCallBack())) {
            mICallback = appMessage.getCallBack();
        }
        if (TextUtils.isEmpty(notiName)) {      // 如果通知名称为空
            return MessageManager.getInstance()
                    .buildMessageReturn(-5050301,
                            "通知名称不能为空", null);
        }

        if (TextUtils.isEmpty(callbackFuncNo)) { // 如果H5回调函数功能号为空
            return MessageManager
                    .getInstance()
                    .buildMessageReturn(-5050302,
                            "H5回调函数功能号不能为空", null);
        }

        // 注册广播监听器
        TkLocalBroadcastManager.getInstance().registerListener(
                new String[] { notiName },
                new TkLocalBroadcastManager.OnBroadcastListener() {
                    @Override
                    public void onBroadcastMessage(Context context,
                                                   String notiName, JSONObject userInfo) {
                        try {
                            // A broadcast without user info still reaches the page as an object
                            // holding just callbackFuncNo, while a non-null userInfo is changed in
                            // place. With no stored callback the broadcast is dropped.
                            if (null == userInfo) {
                                userInfo = new JSONObject();
                            }
                            userInfo.put("callbackFuncNo", callbackFuncNo);
                            if (null != mICallback) {
                                JSONArray jsonArray = new JSONArray();
                                jsonArray.put(userInfo);
                                String ret = MessageManager.getInstance().buildMessageReturn(0,
                                        null, jsonArray);
                                mICallback.callback(ret);
                            }

                        } catch (JSONException e) {
                        }
                    }
                });

        return MessageManager.getInstance().buildMessageReturn(
                1, null, null);
    }
}
