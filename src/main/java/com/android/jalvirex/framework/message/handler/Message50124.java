/*
 * Reports whether the app was flagged as brought back from the background, returning the flag
 * inside a one-element JSON array built by the message manager.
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
 *  50124
 *  查询APP是否来自后台唤起
 *
 */
public class Message50124 implements IMessageHandler {

    @Override
    public String handlerMessage(Context mContext,AppMessage paramAppMessage) {
        JSONArray returnData = new JSONArray();
        JSONObject returnParam = new JSONObject();
        try {
            // The boolean flag is sent as the string "1" when true and "0" when false.
            returnParam.put("appToBackFlag", AppUtil.isAppToBackFlag()?"1":"0");
            returnData.put(returnParam);
        } catch (JSONException e) {
            // If building the entry fails, the array is returned empty, still with code 1.
            e.printStackTrace();
        }

        return MessageManager.getInstance().buildMessageReturn(1, null, returnData);
    }
}
