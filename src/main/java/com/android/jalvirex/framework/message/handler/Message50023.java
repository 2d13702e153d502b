/*
 * Returns the device's network IP address, as DeviceUtil reports it, under the key ip, in a
 * one-element array that the message manager wraps into the result string.
 */
package com.android.jalvirex.framework.message.handler;

import android.content.Context;

import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.IMessageHandler;
import com.android.thinkive.framework.message.MessageManager;
import com.android.jalvirex.framework.util.DeviceUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <pre>
 *     Project    : IpParams
 *     Function   : 获取网络IP地址
 *     ProjectName: JalvirexMobileFramework
 * </pre>
 */
public class Message50023 implements IMessageHandler {

    @Override
    public String handlerMessage(Context context, AppMessage appMessage) {
        String resultJson = "";

        JSONObject jsonData = null;
        JSONArray jsonArray = new JSONArray();

        jsonData = new JSONObject();
        try {
            jsonData.put("ip", DeviceUtil.getNetWorkIpAddress());
            jsonArray.put(jsonData);
        } catch (JSONException e) {
        }

        // The catch has no body, so a failed put leaves the array empty while the reply still
        // carries code 1.
        resultJson = MessageManager.getInstance().buildMessageReturn(1,
                null, jsonArray);

        return resultJson;
    }

}
