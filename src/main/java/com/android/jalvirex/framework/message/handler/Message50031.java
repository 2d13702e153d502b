/*
 * Reports the mobile carrier under the key phoneOperator, using the description of the agent that
 * NetWorkUtil finds for the context, in one object inside a one-element array that the message
 * manager wraps into the returned string.
 */
package com.android.jalvirex.framework.message.handler;

import android.content.Context;

import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.IMessageHandler;
import com.android.thinkive.framework.message.MessageManager;
import com.android.thinkive.framework.util.NetWorkUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <pre>
 *     Project    : PhoneOperatorParam
 *     Function   : 获取手机运营商信息
 *     ProjectName: JalvirexMobileFramework
 * </pre>
 */
public class Message50031 implements IMessageHandler {
    @Override
    public String handlerMessage(Context context, AppMessage appMessage) {
        String resultJson = "";

        JSONObject jsonData = null;
        JSONArray jsonArray = new JSONArray();

        jsonData = new JSONObject();
        try {
            jsonData.put("phoneOperator", NetWorkUtil.getNetWorkAgent(context).getDescription());
            jsonArray.put(jsonData);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // On a failed put, only the trace is printed, and an empty array goes out with code 1.
        resultJson = MessageManager.getInstance().buildMessageReturn(1,
                null, jsonArray);

        return resultJson;
    }

}
