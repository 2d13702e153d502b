/*
 * Routes message 50272's JSON content either into the attached WebView as a JavaScript callMessage
 * call or, when there is no WebView, to the web module through ModuleManager. The WebView work is
 * posted to the framework handler and runs after this method returns.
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

public class Message50272 implements IMessageHandler {
    @Override
    public String handlerMessage(Context context, final AppMessage appMessage) {
        final String srcModuleName = appMessage.getSourceModule();
        final WebView webView = appMessage.getWebView();
        Log.d("50272 sourceModule = " + srcModuleName + " appMessage content = " + appMessage.getContent());
        if (null != webView) {
            // The JSON edit and loadUrl run later on this handler, using the captured webView and
            // appMessage.
            JalvirexInitializer.getInstance().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    JSONObject jsonObj = appMessage.getContent();

                    if (null == jsonObj) {
                        return;
                    }

                    try {
                        // Writes the message id into the message's own content object as funcNo;
                        // if the put fails, the script is still sent.
                        jsonObj.put("funcNo", appMessage.getMsgId());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    String url = "javascript:callMessage(" + jsonObj.toString() + ")";
                    webView.loadUrl(url);
                    SensorsDataAutoTrackHelper.loadUrl2(webView, url);
                }
            });
        } else {
            // A null or empty source module selects the overload that takes no module name.
            if (TextUtils.isEmpty(srcModuleName)) {
                ModuleManager.getInstance().sendMessageByWebModule(appMessage);
            } else {
                ModuleManager.getInstance().sendMessageByWebModule(srcModuleName, appMessage);
            }
        }

        // Code 1 is returned at once, even before the posted script runs.
        return MessageManager.getInstance().buildMessageReturn(1, null, null);
    }

}
