package com.android.thinkive.framework.message.handler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.IMessageHandler;
import com.android.thinkive.framework.message.MessageManager;
import com.android.thinkive.framework.message.PluginTempActivity;
import com.android.thinkive.framework.message.TkCallbackManager;

import java.util.Map;

import org.json.JSONObject;

public class Message50271 implements IMessageHandler {

    public static final int REQUEST_CODE = 50271;

    @Override
    public String handlerMessage(Context mContext, AppMessage msg) {
        // The launch needs an Activity; from any other context nothing starts and success is
        // still returned.
        boolean isActivity = mContext instanceof Activity;
        if (isActivity) {
            // The plugin activity opens the scan screen (CaptureActivity) itself, with request code
            // 50271; the result arrives through the registered callback and is forwarded as a native
            // callback with {"content": result} under id 50271.
            String callbackId = TkCallbackManager.getInstance().register(new TkCallbackManager.OnCallbackListener<Intent>() {
                @Override
                public void onCallback(Intent data, Map params) {
                    // Expects the result intent to carry extras with a "result" string.
                    String content = data.getExtras().getString("result");
                    JSONObject dataObj = new JSONObject();
                    try {
                        dataObj.put("content", content);
                    } catch (Exception e) {
                    }
                    AppMessage appMessage = new AppMessage(REQUEST_CODE, new JSONObject());
                    MessageManager.getInstance().onNativeCallback(appMessage, dataObj);
                }
            });
            Intent launchIntent = new Intent(mContext, PluginTempActivity.class);
            launchIntent.putExtra("msgId", REQUEST_CODE);
            launchIntent.putExtra("callbackId", callbackId);
            ((Activity) mContext).startActivityForResult(launchIntent, REQUEST_CODE);
        }

        return MessageManager.getInstance().buildMessageReturn(1, null, null);
    }
}
