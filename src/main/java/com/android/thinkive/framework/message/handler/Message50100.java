/*
 * Handles a page's report that its web view has finished loading. The first report marks the view
 * complete and, on the framework handler, tells the view's listeners. Later reports for the same
 * view only return success.
 */
package com.android.thinkive.framework.message.handler;

import android.content.Context;
import android.text.TextUtils;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.IMessageHandler;
import com.android.thinkive.framework.message.MessageManager;
import com.android.jalvirex.framework.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * H5发送: WEB页面加载完成的消息
 */
public class Message50100 implements IMessageHandler {

    @Override
    public String handlerMessage(Context context, final AppMessage appMessage) {
        // Without a web view there is no load state to record, so this returns null instead of a
        // built reply.
        if(appMessage.getWebView() == null){
            Log.w("appMessage.getWebView() == null");
            return null;
        }
        JSONObject contentMap = appMessage.getContent();
        contentMap.optString("moduleName");
        TextUtils.isEmpty(appMessage.getWebView().getWebViewName());

        // 重复收到加载完成消息时不再通知监听者
        if(appMessage.getWebView().isLoadComplete()){
            return MessageManager.getInstance().buildMessageReturn(1, null, new JSONArray());
        }
        // The flag is set here, before posting, so a repeat report that arrives after this point
        // takes the early return above instead of notifying the listeners again.
        appMessage.getWebView().setIsLoadComplete(true);

        JalvirexInitializer.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                appMessage.getWebView().notifyAllListener();
            }
        });
        return MessageManager.getInstance().buildMessageReturn(1, null, new JSONArray());
    }
}
