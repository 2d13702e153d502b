/*
 * Builds a reply with the app's version data: one JSON object holding four fields, put into a
 * one-element array and handed to the message manager, whose string is returned. The version and
 * versionSn pair comes from AppUtil's helpers, while the native pair reads the package info
 * record's versionCode and versionName.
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
 *     Project    : VersionParams
 *     Function   : 获取 应用版本信息（versionSn、version）
 *     ProjectName: JalvirexMobileFramework
 * </pre>
 */
public class Message50010 implements IMessageHandler {


    @Override
    public String handlerMessage(Context context, AppMessage appMessage) {
        String resultJson = "";
        JSONObject jsonData = null;
        JSONArray jsonArray = new JSONArray();

        jsonData = new JSONObject();
        try {
            jsonData.put("versionSn", AppUtil.getVersionCode(context));
            jsonData.put("version", AppUtil.getVersionName(context));

            jsonData.put("nativeVersionSn", AppUtil.getPackageInfo(context).versionCode);
            jsonData.put("nativeVersion", AppUtil.getPackageInfo(context).versionName);

            jsonArray.put(jsonData);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Code 1 is sent even when a put failed; the catch only prints the trace, so the array is
        // then empty.
        resultJson = MessageManager.getInstance().buildMessageReturn(1,
                null, jsonArray);

        return resultJson;
    }

}
