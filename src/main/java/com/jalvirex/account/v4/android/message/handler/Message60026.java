/*
 * Handles a web request to open a one-way smart video screen. It reads prompt texts,
 * speech-service settings, face-check limits and upload settings from the message content, then
 * asks for storage, camera and microphone access. Once access is granted, it starts the video
 * activity by class name with every setting as an intent extra. The method returns a code-1 result
 * as soon as the permission prompt is shown, so the caller's reply does not wait for the screen.
 * The screen's outcome goes through startActivityForCallback under 60027.
 */
package com.jalvirex.account.v4.android.message.handler;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.MessageManager;
import com.jalvirex.fxc.open.base.tools.AbsPermissionCallback;
import com.jalvirex.fxc.open.base.tools.ClickUtils;
import com.jalvirex.fxc.open.base.tools.NetWorkRequestCompat;
import com.jalvirex.fxc.open.base.tools.PermissionTools;
import com.jalvirex.fxc.open.base.tools.ResourceUtil;

import org.json.JSONObject;

public class Message60026 extends BaseMessageHandler {

    private static final String TAG = "Message60026";

    @Override
    public String handlerMessageSync(final Context context, AppMessage message) {
        // When ClickUtils.clickTooFast reports a call within 2000 ms for this tag, the handler
        // answers with code 1 and the repeat-call text, and shows no prompt or screen.
        if (ClickUtils.clickTooFast(TAG, 2000)) {
            return MessageManager.getInstance(context).buildMessageReturn(
                    1, "重复调用", null);
        }
        JSONObject json = message.getContent();
        // The message's target module wins, and the content's moduleName is used only when that is
        // null or empty. For example, target "" and content moduleName "open" gives "open"; with
        // neither present, optString yields an empty string.
        final String moduleName = !TextUtils.isEmpty(message.getTargetModule()) ? message.getTargetModule() : json.optString("moduleName");
        // The built-in consent question is used only when the key is absent; a present but empty
        // value is passed through as it is.
        final String questionWords = json.optString("questionWords", "请问您是否自愿在我司开户，并同意相关协议吗？请回答是或否");
        final String startWords = json.optString("startWords");
        final String prepareWords = json.optString("prepareWords");
        final String endWords = json.optString("endWords");
        final String questionJson = json.optString("questionJson");
        final String aliYunToken = json.optString("aliYunToken");
        final String aliYunKey = json.optString("aliYunKey");
        final String aliYunUrl = json.optString("aliYunUrl");
        final String aliFontName = json.optString("aliFontName");
        final String aliSpeedLevel = json.optString("aliSpeedLevel");
        final String tencentYunAppId = json.optString("tencentYunAppId");
        final String tencentYunSecretId = json.optString("tencentYunSecretId");
        final String tencentYunSecretKey = json.optString("tencentYunSecretKey");
        final String iflyAppid = json.optString("iflyAppid");
        // Numbers fall back to their defaults when absent or not numeric. For example, no
        // deviceMinVolume gives 70, while a content value of "80" gives 80 because org.json
        // converts numeric strings.
        final int deviceMinVolume = json.optInt("deviceMinVolume", 70);
        final int defaultVolume = json.optInt("defaultVolume", 70);
        final int faceDetectInterval = json.optInt("faceDetectInterval", 2);
        final int maxFailureCountPerFaceDetect = json.optInt("maxFailureCountPerFaceDetect", 5);
        final int maxFailureCountPerFaceCompare = json.optInt("maxFailureCountPerFaceCompare", 3);
        final String faceDetectFuncNo = json.optString("faceDetectFuncNo");
        final String faceDetectCompositeFuncNo = json.optString("faceDetectCompositeFuncNo");
        final String uploadTipString = json.optString("uploadTipString");
        // Passed on as an int flag, 0 when absent; this handler does not act on it.
        final int isRejectToH5 = json.optInt("isRejectToH5", 0);
        final int totalFaceDetectFailureCount = json.optInt("totalFaceDetectFailureCount", 3);
        final int totalFaceCompareFailureCount = json.optInt("totalFaceCompareFailureCount", 3);
        final int totalNoVoiceFailureCount = json.optInt("totalNoVoiceFailureCount", 3);
        final int totalWrongAnswerFailureCount = json.optInt("totalWrongAnswerFailureCount", 3);
        final String takeType = json.optString("takeType", "0");
        final String resultType = json.optString("resultType", "1");
        final String requestParam = json.optString("requestParam");
        // Unlike the other strings, url falls back to null rather than an empty string, so the
        // screen gets a null extra when the key is absent.
        final String url = json.optString("url", null);
        final String mainColor = json.optString("mainColor");
        final String requestHeaders = json.optString("requestHeaders");
        // The message is handed to NetWorkRequestCompat before the permission prompt, so whatever
        // it sets up from the message is done before the screen can start.
        NetWorkRequestCompat.initFromH5Message(message);
        // Storage, camera and microphone are asked for in one prompt.
        String[] permissions = new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO

        };
        // onGrant runs only once the permissions are granted. The denial text comes from the
        // TK_PERMISSION_DENIED_60026 resource, and on denial no screen is started from this
        // handler.
        AbsPermissionCallback callback = new AbsPermissionCallback(context, ResourceUtil.getString(context, "TK_PERMISSION_DENIED_60026")) {
            @Override
            public void onGrant() {
                Intent intent = new Intent();
                // The activity is named by a string, so renaming or moving that class breaks this
                // start at run time rather than at compile time.
                intent.setClassName(context, "com.jalvirex.onewayvideo.SmartVideoActivity");
                intent.putExtra("moduleName", moduleName);
                intent.putExtra("questionJson", questionJson);
                intent.putExtra("uploadTipString", uploadTipString);
                intent.putExtra("requestParam", requestParam);
                intent.putExtra("url", url);
                intent.putExtra("questionWords", questionWords);
                intent.putExtra("startWords", startWords);
                intent.putExtra("prepareWords", prepareWords);
                intent.putExtra("endWords", endWords);
                intent.putExtra("aliYunToken", aliYunToken);
                intent.putExtra("aliYunKey", aliYunKey);
                intent.putExtra("aliYunUrl", aliYunUrl);
                intent.putExtra("aliFontName", aliFontName);
                intent.putExtra("aliSpeedLevel", aliSpeedLevel);
                intent.putExtra("tencentYunAppId", tencentYunAppId);
                intent.putExtra("tencentYunSecretId", tencentYunSecretId);
                intent.putExtra("tencentYunSecretKey", tencentYunSecretKey);
                intent.putExtra("iflyAppid", iflyAppid);
                intent.putExtra("deviceMinVolume", deviceMinVolume);
                intent.putExtra("defaultVolume", defaultVolume);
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
                intent.putExtra("isRejectToH5", isRejectToH5);
                intent.putExtra("mainColor", mainColor);
                intent.putExtra("takeType", takeType);
                intent.putExtra("resultType", resultType);
                intent.putExtra("requestHeaders",requestHeaders);
                // The extra keys above are the only link to what the video screen reads, so a
                // renamed key silently reaches the screen as a missing value.
                startActivityForCallback(context, intent, 60027);
            }
        };
        PermissionTools.showPermissionDescription(context, permissions, callback);
        // This is returned before the user answers the prompt, so code 1 does not mean that access
        // was granted or that the screen opened.
        return MessageManager.getInstance(context).buildMessageReturn(
                1, null, null);
    }

}
