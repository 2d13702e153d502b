/*
 * Reports the device model under the key deviceType, as a single object in a one-element array
 * that the message manager wraps into the returned string; neither the context nor the message is
 * read.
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
 *     Project    : DeviceTypeParams
 *     Function   : 获取设备信息
 *     ProjectName: JalvirexMobileFramework
 * </pre>
 */
public class Message50020 implements IMessageHandler {

    @Override
    public String handlerMessage(Context context, AppMessage appMessage) {
        String resultJson = "";

        JSONObject jsonData = null;
        JSONArray jsonArray = new JSONArray();

        jsonData = new JSONObject();
        try {
            jsonData.put("deviceType", DeviceUtil.getDeviceModel());
            jsonArray.put(jsonData);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // If the put throws, only the stack trace is printed and an empty array goes out with code
        // 1.
        resultJson = MessageManager.getInstance().buildMessageReturn(1,
                null, jsonArray);

        return resultJson;
    }

}
