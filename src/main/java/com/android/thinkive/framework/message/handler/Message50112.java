/*
 * Looks up a server address by the site name the page sends. On success it replies with an array
 * holding one object whose url key carries the address. When the name or its address is empty, it
 * replies with an error code and the empty array.
 */
package com.android.thinkive.framework.message.handler;

import android.content.Context;
import android.text.TextUtils;

import com.android.jalvirex.framework.config.ConfigManager;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.IMessageHandler;
import com.android.thinkive.framework.message.MessageManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取服务器地址
 */
public class Message50112 implements IMessageHandler {

    @Override
    public String handlerMessage(Context context, AppMessage appMessage) {
        JSONObject contentMap = appMessage.getContent();

        String serverName = contentMap.optString("serverName");

        JSONArray arr = new JSONArray();
        if(TextUtils.isEmpty(serverName)){
            return MessageManager.getInstance().buildMessageReturn(-5011201,
                    "服务器站点名称不能为空", arr);
        }
        JSONObject obj = new JSONObject();
        if(!TextUtils.isEmpty(serverName)){
            // The name is looked up in the address config, and any empty result gives -5011202.
            String serverUrl = ConfigManager.getInstance().getAddressConfigValue(serverName);
            if(TextUtils.isEmpty(serverUrl)){
                return MessageManager.getInstance().buildMessageReturn(-5011202,
                        "获取站点失败", arr);
            }
            try {
                obj.put("url",serverUrl);
                arr.put(obj);
                return MessageManager.getInstance().buildMessageReturn(1, null, arr);
            }catch (JSONException e){
                e.printStackTrace();
            }
        }

       // This line is reached only if building the result object throws, in which case success is
       // returned with no data.
       return MessageManager.getInstance().buildMessageReturn(1, null, null);
    }
}
