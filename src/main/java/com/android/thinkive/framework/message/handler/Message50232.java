/*
 * Delivers a 50232 message to the web side. With no WebView on the message, it hands the message
 * to ModuleManager, addressed to the source module when one is set. Otherwise it posts work that
 * injects the content into the WebView as a javascript:callMessage call. Either way it returns
 * code 1 at once.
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

public class Message50232 implements IMessageHandler {

    @Override
    public String handlerMessage(final Context context, final AppMessage appMessage) {
        final String moduleId = appMessage.getSourceModule();
        final WebView webview = appMessage.getWebView();
        Log.d("50232 sourceModule = " + moduleId + " appMessage content = " + appMessage.getContent());
        if (webview == null) {
            // 没有 webview 时交给 web 模块发送
            if (TextUtils.isEmpty(moduleId)) {
                // An empty or null source module uses the overload without a target module.
                ModuleManager.getInstance().sendMessageByWebModule(appMessage);
            } else {
                ModuleManager.getInstance().sendMessageByWebModule(moduleId, appMessage);
            }
        } else {
            // 直接在 webview 中回调 js
            JalvirexInitializer.getInstance().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    JSONObject content = appMessage.getContent();
                    // A message without content produces no JavaScript call.
                    if (content == null) {
                        return;
                    }
                    try {
                        // Adds funcNo to the message's own content object, so the JS side can tell
                        // which message it got.
                        content.put("funcNo", appMessage.getMsgId());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Content {"flag":"1"} on message 50232 gives a command such as
                    // javascript:callMessage({"flag":"1","funcNo":50232}); key order follows
                    // JSONObject.
                    String javascriptCommand = "javascript:callMessage(" + content.toString() + ")";
                    webview.loadUrl(javascriptCommand);
                    // The same command is also passed to SensorsDataAutoTrackHelper.loadUrl2 after
                    // the WebView loads it.
                    SensorsDataAutoTrackHelper.loadUrl2(webview, javascriptCommand);
                }
            });
        }
        // 消息拦截返回
        return MessageManager.getInstance().buildMessageReturn(1, null, null);
    }
}
