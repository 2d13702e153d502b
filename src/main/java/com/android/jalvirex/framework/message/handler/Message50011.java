/*
 * Replies with the app's display name and its package name, under appName and softIdentifier, as
 * one JSON object inside a one-element array that the message manager turns into the returned
 * string.
 */
package com.android.jalvirex.framework.message.handler;

import android.content.Context;

import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.IMessageHandler;
import com.android.thinkive.framework.message.MessageManager;
import com.android.jalvirex.framework.util.AppUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <pre>
 *     Project    : AppInfoParams
 *     Function   : 获取应用程序的名称和标识
 *     ProjectName: JalvirexMobileFramework
 * </pre>
 */
public class Message50011 implements IMessageHandler{


    @Override
    public String handlerMessage(Context context, AppMessage appMessage) {
        String resultJson = "";

        JSONObject jsonData = null;
        JSONArray jsonArray = new JSONArray();

        jsonData = new JSONObject();
        try {
            jsonData.put("appName", AppUtil.getAppName(context));

            jsonData.put("softIdentifier", AppUtil.getPackageName(context));
            jsonArray.put(jsonData);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A JSONException skips adding the object, so the reply then carries an empty array, still
        // with code 1.
        resultJson = MessageManager.getInstance().buildMessageReturn(1,
                null, jsonArray);

        return resultJson;
    }

}
