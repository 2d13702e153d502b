/*
 * Opens a video recording screen configured from the message once camera and microphone permission
 * is granted. The synchronous part reads each option with its default and prepares the network
 * helper with NetWorkRequestCompat.initFromH5Message, then returns code 1 at once. On grant, a
 * runnable posted to the initializer's handler builds an explicit Intent for the recording
 * activity by class name. It copies the options into extras and starts the activity through
 * startActivityForCallback with 60058.
 */
package com.jalvirex.account.v4.android.message.handler;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.MessageManager;
import com.android.thinkive.framework.view.MyWebView;
import com.jalvirex.fxc.open.base.tools.AbsPermissionCallback;
import com.jalvirex.fxc.open.base.tools.NetWorkRequestCompat;
import com.jalvirex.fxc.open.base.tools.PermissionTools;
import com.jalvirex.fxc.open.base.tools.ResourceUtil;

import org.json.JSONObject;

/*
 * 录像模块
 */
public class Message60057 extends BaseMessageHandler {
    /**
     * Set on each call, so it holds the web view of the latest message handled by this instance.
     */
    private MyWebView mWebView;

    @Override
    String handlerMessageSync(final Context context, final AppMessage appMessage) {
        mWebView = appMessage.getWebView();
        JSONObject jsonContent = appMessage.getContent();
        String moduleName = "";
        // The message's target module is used when present; the content's moduleName is read only
        // when that is empty.
        if (TextUtils.isEmpty(appMessage.getTargetModule())) {
            moduleName = jsonContent.optString("moduleName");
        } else {
            moduleName = appMessage.getTargetModule();
        }
        //开始录制前的提示语
        final String prepareWords = jsonContent.optString("prepareWords");

        String questionJson = jsonContent.optString("questionJson");

        //结束语
        final String endWords = jsonContent.optString("endWords");

        //视频宽度和高度
        final int videoWidth = jsonContent.optInt("videoWidth");
        final int videoHeight = jsonContent.optInt("videoHeight");

        // Face check defaults are interval 1, 5 failures per detect and 3 per compare.
        final int faceDetectInterval = jsonContent.optInt("faceDetectInterval", 1);
        final int maxFailureCountPerFaceDetect = jsonContent.optInt("maxFailureCountPerFaceDetect", 5);
        final int maxFailureCountPerFaceCompare = jsonContent.optInt("maxFailureCountPerFaceCompare", 3);

        final String faceDetectFuncNo = jsonContent.optString("faceDetectFuncNo");
        final String faceDetectCompositeFuncNo = jsonContent.optString("faceDetectCompositeFuncNo");

        final String uploadTipString = jsonContent.optString("uploadTipString");

        // Each total failure count defaults to 3 when absent.
        final int totalFaceDetectFailureCount = jsonContent.optInt("totalFaceDetectFailureCount", 3);
        final int totalFaceCompareFailureCount = jsonContent.optInt("totalFaceCompareFailureCount", 3);
        final int totalNoVoiceFailureCount = jsonContent.optInt("totalNoVoiceFailureCount", 3);
        final int totalWrongAnswerFailureCount = jsonContent.optInt("totalWrongAnswerFailureCount", 3);

        // Defaults to 600, written as 10 * 60.
        final int startRecordTimeOut = jsonContent.optInt("startRecordTimeOut", 10 * 60);

        final int defaultVolume = jsonContent.optInt("defaultVolume", 70);
        final int deviceMinVolume = jsonContent.optInt("deviceMinVolume", 70);
        // The null fallback means a missing url or videoPreviewUrl reaches the activity as a null
        // extra rather than an empty string.
        final String url = jsonContent.optString("url", null);
        final String videoPreviewUrl = jsonContent.optString("videoPreviewUrl", null);
        final String mainColor = jsonContent.optString("mainColor");

        // optJSONObject gives null for a missing or non-object value, and such entries are then
        // left out of the intent.
        final JSONObject requestHeaders = jsonContent.optJSONObject("requestHeaders");
        final JSONObject requestParams = jsonContent.optJSONObject("requestParams");

        // Runs before the permission prompt, so it takes effect even when permission is later
        // refused.
        NetWorkRequestCompat.initFromH5Message(appMessage);
        String[] permissions = new String[]{"android.permission.CAMERA", "android.permission.RECORD_AUDIO"};

        PermissionTools.showPermissionDescription(context, permissions, new AbsPermissionCallback(context, ResourceUtil.getString(context, "TK_PERMISSION_DENIED_60057")) {
            @Override
            public void onGrant() {
                JalvirexInitializer.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent();
                        // Named by string rather than a class literal, so there is no compile-time
                        // link to it. The class must still exist in the app at run time for the
                        // activity to start.
                        intent.setClassName(context, "com.jalvirex.fxc.tchatrecord.video.witness.TChatVideoRecordActivity");
                        intent.putExtra("url", url);
                        intent.putExtra("videoPreviewUrl", videoPreviewUrl);
                        intent.putExtra("prepareWords", prepareWords);
                        intent.putExtra("questionJson", questionJson);
                        intent.putExtra("endWords", endWords);
                        intent.putExtra("faceDetectFuncNo", faceDetectFuncNo);
                        intent.putExtra("faceDetectCompositeFuncNo", faceDetectCompositeFuncNo);
                        intent.putExtra("faceDetectInterval", faceDetectInterval);
                        intent.putExtra("uploadTipString", uploadTipString);
                        intent.putExtra("maxFailureCountPerFaceDetect", maxFailureCountPerFaceDetect);
                        intent.putExtra("maxFailureCountPerFaceCompare", maxFailureCountPerFaceCompare);

                        intent.putExtra("totalFaceDetectFailureCount", totalFaceDetectFailureCount);
                        intent.putExtra("totalFaceCompareFailureCount", totalFaceCompareFailureCount);
                        intent.putExtra("totalNoVoiceFailureCount", totalNoVoiceFailureCount);
                        intent.putExtra("totalWrongAnswerFailureCount", totalWrongAnswerFailureCount);

                        intent.putExtra("startRecordTimeOut", startRecordTimeOut);

                        intent.putExtra("defaultVolume", defaultVolume);
                        intent.putExtra("deviceMinVolume", deviceMinVolume);

                        intent.putExtra("mainColor", mainColor);

                        // Headers and params travel as JSON text because a JSONObject cannot be
                        // put into Intent extras directly.
                        if (requestHeaders != null) {
                            intent.putExtra("requestHeaders", requestHeaders.toString());
                        }

                        if (requestParams != null) {
                            intent.putExtra("requestParams", requestParams.toString());
                        }

                        startActivityForCallback(context, intent, 60058);
                    }
                });
            }
        });
        return MessageManager.getInstance(context).buildMessageReturn(1,null,null);
    }


}
