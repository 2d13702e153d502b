/*
 * Reports the current network type under the key network: NetWorkUtil maps the status it reads
 * from the context to the reported value, which is placed as one object in a one-element array and
 * wrapped by the message manager into the returned string.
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
 *     Project    : NetworkAccessStatusParams
 *     Function   : 获取网络访问状态
 *     ProjectName: JalvirexMobileFramework
 * </pre>
 */
public class Message50030 implements IMessageHandler {

    @Override
    public String handlerMessage(Context context, AppMessage appMessage) {
        String resultJson = "";

        JSONObject jsonData = null;
        JSONArray jsonArray = new JSONArray();

        jsonData = new JSONObject();
        try {
            jsonData.put("network", NetWorkUtil.getDeviceNetwork(NetWorkUtil.getNetWorkStatus(context)));

            jsonArray.put(jsonData);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A JSONException leaves the array empty, but code 1 is still returned.
        resultJson = MessageManager.getInstance().buildMessageReturn(1,
                null, jsonArray);

        return resultJson;
    }

}
