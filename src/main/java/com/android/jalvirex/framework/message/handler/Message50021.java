/*
 * Reports the operating system version as the text Android followed by DeviceUtil's release
 * string, in one object inside a one-element array that the message manager turns into the
 * returned string.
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
 *     Project    : SystemVersionParams
 *     Function   : 获取 操作系统版本号
 *     ProjectName: JalvirexMobileFramework
 * </pre>
 */
public class Message50021 implements IMessageHandler {

    @Override
    public String handlerMessage(Context context, AppMessage appMessage) {
        String resultJson = "";

        JSONObject jsonData = null;
        JSONArray jsonArray = new JSONArray();

        jsonData = new JSONObject();
        try {
            // The prefix makes the value read Android 10 when the release string is 10.
            jsonData.put("systemVersion", "Android " + DeviceUtil.getRelease());

            jsonArray.put(jsonData);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A failed put leaves the array empty, but the reply still uses code 1.
        resultJson = MessageManager.getInstance().buildMessageReturn(1,
                null, jsonArray);

        return resultJson;
    }

}
