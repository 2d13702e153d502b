/*
 * Sets the status bar color from an app message. It reads color and style from the message content
 * and rejects a missing color with an error code. When the context is an Activity, it applies both
 * values to the system bar and stores them on the message's web view.
 */
package com.android.jalvirex.framework.message.handler;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.IMessageHandler;
import com.android.thinkive.framework.message.MessageManager;
import com.android.thinkive.framework.util.StatusBarUtil;

import org.json.JSONObject;

/**
 *  50119
 *  app 设置状态栏颜色
 *
 */
public class Message50119 implements IMessageHandler {
    @Override
    public String handlerMessage(Context context, AppMessage appMessage) {
        JSONObject contentD = appMessage.getContent();
        String color = contentD.optString("color");
        String style = contentD.optString("style");
        
        if(TextUtils.isEmpty(color)){
            return MessageManager.getInstance().buildMessageReturn(-5011901,"状态栏颜色不能为空", null);
        }

        // An absent or empty style falls back to "0", so the bar call and the web view never
        // receive an empty style.
        if(TextUtils.isEmpty(style)){
            style = "0";
        }

        // Without an Activity context nothing is changed, yet success is still returned below.
        if(context instanceof Activity){
            StatusBarUtil.setSystemBarColor((Activity) context, color,  style);
            if(appMessage.getWebView() != null) {
                appMessage.getWebView().setStatusColor(color);
                appMessage.getWebView().setStatusStyle(style);
            }
        }

        return MessageManager.getInstance().buildMessageReturn(1, null, null);
    }
}
