/*
 * Forwards a message to the page as a JavaScript call. Without a web view it goes through
 * ModuleManager, addressed to the source module when one is named and sent without a module name
 * otherwise. With a web view it posts to the initializer's handler, adds funcNo to the content and
 * loads javascript:callMessage(content). Success is returned at once in both cases.
 */
package com.android.thinkive.framework.message.handler;

import android.content.Context;
import android.text.TextUtils;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.IMessageHandler;
import com.android.thinkive.framework.message.MessageManager;
import com.android.thinkive.framework.module.ModuleManager;
import com.android.jalvirex.framework.util.Log;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONException;
import org.json.JSONObject;

public class Message50262 implements IMessageHandler {

    @Override
    public String handlerMessage(Context mContext, final AppMessage msg) {

        String sourceMoudleName = msg.getSourceModule();
        final WebView webView = msg.getWebView();
        Log.d("50262 sourceModule = " + sourceMoudleName + " appMessage content = " + msg.getContent());
        // webview为空时，使用模块管理器发消息到js
        if (webView == null) {
            // An empty or null source module name uses the form of sendMessageByWebModule that
            // takes no module name.
            if (TextUtils.isEmpty(sourceMoudleName)) {
                ModuleManager.getInstance().sendMessageByWebModule(msg);
            } else {
                ModuleManager.getInstance().sendMessageByWebModule(sourceMoudleName, msg);
            }

        } else {
            JalvirexInitializer.getInstance().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    JSONObject content = msg.getContent();
                    // A message with no content sends nothing.
                    if(content == null){
                        return;
                    }
                    try {
                        // The message's own content object gains funcNo, so it stays on the
                        // message after this call.
                        content.put ("funcNo", msg.getMsgId());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    String url = "javascript:callMessage(" + content.toString() + ")";
                    webView.loadUrl(url);
                    SensorsDataAutoTrackHelper.loadUrl2(webView, url);
                }
            });
        }

        return MessageManager.getInstance().buildMessageReturn(
                1, null, null);

    }
}
