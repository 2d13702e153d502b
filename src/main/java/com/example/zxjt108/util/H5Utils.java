/*
 * Wraps a code, message and action into one JSON string and hands it to SDK.setData for the web
 * page.
 */
package com.example.zxjt108.util;

import android.app.Activity;

import com.example.zxjt108.engine.SDK;

import org.json.JSONException;
import org.json.JSONObject;

public class H5Utils {

    /**
     * H5发送消息
     */
    public static void setJson(String errorCode, Activity act, String errorMsg, String action) {
        try {
            JSONObject jsonObject1 = new JSONObject();
            // Resulting form: {"param":{"anychatRsp":code,"anyChatMsg":msg},"action":action}. A
            // null code or message leaves its key out, because org.json put with null removes the
            // key.
            jsonObject1.put("anychatRsp", errorCode);
            jsonObject1.put("anyChatMsg", errorMsg);

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("param", jsonObject1);
            jsonObject.put("action", action);

            SDK.setData(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
