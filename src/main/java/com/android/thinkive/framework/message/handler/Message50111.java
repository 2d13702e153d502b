/*
 * Relays a message to web content. With no web view on the message, it hands the message to the
 * module manager, addressed by source module when one is given. Otherwise, on the framework
 * handler, it stamps the message id into the content as funcNo and runs the page's callMessage
 * function with that JSON. The success reply is returned at once on either path.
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

/**
 *
 * 转发给WEB页面的消息
 */
public class Message50111 implements IMessageHandler {

    @Override
    public String handlerMessage(Context context, final AppMessage appMessage) {
        String sourceModile = appMessage.getSourceModule();

        WebView webView = appMessage.getWebView();

        Log.d("50111 sourceModule = " + sourceModile + " appMessage content = " + appMessage.getContent());

        if(webView == null){
            // An empty source module selects the manager's overload that takes no module name.
            if(TextUtils.isEmpty(sourceModile)){
                ModuleManager.getInstance().sendMessageByWebModule(appMessage);
            }else{
                ModuleManager.getInstance().sendMessageByWebModule(sourceModile,appMessage);
            }
        }else{
            JalvirexInitializer.getInstance().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    JSONObject contentMap = appMessage.getContent();
                    // With null content nothing is loaded, even though success has already been
                    // returned to the sender.
                    if(contentMap == null)return;
                    try {
                        contentMap.put("funcNo",appMessage.getMsgId());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Content {"a":1} becomes a callMessage call with {"a":1} plus funcNo set to
                    // the message id. The put above changes the message's own content object.
                    String url = "javascript:callMessage(" + contentMap.toString() + ")";
                    webView.loadUrl(url);
                    // After the view loads the URL, the same URL is also passed to the Sensors
                    // Data auto-track helper.
                    SensorsDataAutoTrackHelper.loadUrl2(webView, url);
                }
            });
        }

        return MessageManager.getInstance().buildMessageReturn(1, null, null);
    }

}
