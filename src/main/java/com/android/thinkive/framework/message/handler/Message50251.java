/*
 * Injects a message's content into the WebView attached to it as javascript:callMessage(...), with
 * funcNo set to the message id. The work runs on the framework handler, and code 1 is returned
 * before it runs.
 */
package com.android.thinkive.framework.message.handler;

import android.content.Context;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.IMessageHandler;
import com.android.thinkive.framework.message.MessageManager;
import com.android.jalvirex.framework.util.Log;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONException;
import org.json.JSONObject;

public class Message50251 implements IMessageHandler {

    @Override
    public String handlerMessage(Context context, final AppMessage appMessage) {
        Log.d("50251 appMessage content = " + appMessage.getContent());
        // The WebView is read now and used later inside the posted runnable.
        final WebView webview = appMessage.getWebView();
        //通过js借口回调参数
        JalvirexInitializer.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                JSONObject content = appMessage.getContent();
                if (content == null) {
                    return;
                }
                try {
                    // Writes funcNo into the message's own content object before it is serialized,
                    // so the JS side can tell which message it received.
                    content.put("funcNo", appMessage.getMsgId());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String javascriptCommand = "javascript:callMessage(" + content.toString() + ")";
                webview.loadUrl(javascriptCommand);
                SensorsDataAutoTrackHelper.loadUrl2(webview, javascriptCommand);
            }
        });
        // 消息拦截返回
        return MessageManager.getInstance().buildMessageReturn(1, null, null);
    }
}
