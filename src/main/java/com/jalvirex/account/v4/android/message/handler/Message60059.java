/*
 * Starts a face liveness check from an H5 request. It reads the check settings from the message
 * content, using defaults where keys are missing, and prepares network settings and cookies for
 * the given url. It then asks for camera and microphone access. Only after access is granted does
 * a posted Runnable build an intent carrying those settings and start the liveness activity
 * through startActivityForCallback. The handler answers code 1 at once, before the permission
 * result is known.
 */
package com.jalvirex.account.v4.android.message.handler;

import android.Manifest;
import android.content.Context;
import android.content.Intent;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.MessageManager;
import com.jalvirex.fxc.open.base.tools.AbsPermissionCallback;
import com.jalvirex.fxc.open.base.tools.NetWorkRequestCompat;
import com.jalvirex.fxc.open.base.tools.PermissionTools;
import com.jalvirex.fxc.open.base.tools.ResourceUtil;
import com.jalvirex.fxc.open.base.tools.WebViewCompat;

import org.json.JSONObject;

/**
 *   H5 活体检测
 *
 */
public class Message60059 extends BaseMessageHandler {

    /**
     * Keeps the context of the call so the Runnable posted later from onGrant can build and start
     * the intent with it.
     */
    private Context context;
    @Override
    String handlerMessageSync(final Context context, AppMessage message) {
        this.context = context;
        JSONObject jsonObject = message.getContent();
        jsonObject.optInt("videoWidth");
        jsonObject.optInt("videoHeight");
        // optInt falls back to the given default when a key is missing or not a number. For
        // example, no maxFailureCountPerFaceDetect gives 5; the same holds for 3, 1 and 70 below.
        final int maxFailureCountPerFaceDetect = jsonObject.optInt("maxFailureCountPerFaceDetect", 5);
        final int maxActionWrongFailureCount = jsonObject.optInt("maxActionWrongFailureCount", 3);
        final int faceDetectInterval = jsonObject.optInt("faceDetectInterval", 1);
        final String faceDetectFuncNo = jsonObject.optString("faceDetectFuncNo");
        // The null fallback makes a missing url travel as a null extra, while the other optString
        // calls yield an empty string.
        final String url = jsonObject.optString("url", null);
        final String mainColor = jsonObject.optString("mainColor");
        // This is null when the key is absent or not a JSON object, and the matching extra is then
        // left out.
        final JSONObject requestHeaders = jsonObject.optJSONObject("requestHeaders");
        final JSONObject requestParams = jsonObject.optJSONObject("requestParams");
        final String actionGroup = jsonObject.optString("actionGroup");
        final int defaultVolume = jsonObject.optInt("defaultVolume",70);
        NetWorkRequestCompat.initFromH5Message(message);
        WebViewCompat.syncCookie(context, url);
        // Both permissions are asked for together, and the launch happens only inside onGrant, so
        // a denial starts nothing.
        PermissionTools.showPermissionDescription(context, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, new AbsPermissionCallback(context, ResourceUtil.getString(context, "TK_PERMISSION_DENIED_60059")) {
            @Override
            public void onGrant() {
                JalvirexInitializer.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent();
                        intent.setClassName(Message60059.this.context, "com.jalvirex.fxc.tchatliveness.activity.TChatFaceLivenessActivity");

                        intent.putExtra("url", url);
                        intent.putExtra("faceDetectFuncNo", faceDetectFuncNo);
                        intent.putExtra("maxFailureCountPerFaceDetect", maxFailureCountPerFaceDetect);
                        intent.putExtra("maxActionWrongFailureCount", maxActionWrongFailureCount);
                        intent.putExtra("faceDetectInterval", faceDetectInterval);
                        intent.putExtra("mainColor", mainColor);
                        intent.putExtra("actionGroup", actionGroup);
                        intent.putExtra("defaultVolume", defaultVolume);
                        // Intent extras cannot hold a JSONObject, so headers and params are passed
                        // on as JSON text.
                        if (requestHeaders != null) {
                            intent.putExtra("requestHeaders", requestHeaders.toString());
                        }
                        if (requestParams != null) {
                            intent.putExtra("requestParams", requestParams.toString());
                        }
                        startActivityForCallback(Message60059.this.context, intent, 60060);
                    }
                });
            }
        });
        MessageManager messageManager = MessageManager.getInstance(context);
        // This result only says the request was taken; it is returned even if permission is later
        // denied.
        return messageManager.buildMessageReturn(1, null, null);
    }

}
