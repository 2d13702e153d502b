/*
 * Opens a URL from the page in another app by firing a view intent. An empty URL is rejected with
 * code -5010901 before any intent is built.
 */
package com.android.thinkive.framework.message.handler;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.IMessageHandler;
import com.android.thinkive.framework.message.MessageManager;

import org.json.JSONObject;

/**
 *
 * 打开浏览器
 *
 */
public class Message50109 implements IMessageHandler {

    @Override
    public String handlerMessage(Context context, AppMessage appMessage) {
        JSONObject contentMap = appMessage.getContent();

        String url = contentMap.optString("url");
        if(TextUtils.isEmpty(url)){
            return MessageManager.getInstance().buildMessageReturn(-5010901, "网页地址不能为空", null);
        }
        browseUrl(context, url);
        return MessageManager.getInstance().buildMessageReturn(1, null, null);
    }


    /**
     * Builds an ACTION_VIEW intent for the parsed URI. The new-task flag is required when the
     * context is not an Activity. If no app can handle the URI, startActivity throws, and that is
     * not caught here.
     */
    private void browseUrl(Context context,String sUrl) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse(sUrl);
        intent.setData(content_url);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

}
