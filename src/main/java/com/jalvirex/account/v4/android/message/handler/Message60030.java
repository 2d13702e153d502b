/*
 * Starts a timed video recording screen after camera, microphone and storage access is granted. It
 * passes recording length limits, read-aloud texts, video size, face-check limits and upload
 * settings from the message content. Calls reported too fast by ClickUtils are answered with code
 * 1 and the repeat-call text before any content is read. The speech-service extras are fixed in
 * code rather than taken from the message. The handler returns code 1 right after showing the
 * prompt, and the recording result goes through startActivityForCallback under 60031.
 */
package com.jalvirex.account.v4.android.message.handler;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.MessageManager;
import com.jalvirex.fxc.open.base.tools.AbsPermissionCallback;
import com.jalvirex.fxc.open.base.common.BaseConstant;
import com.jalvirex.fxc.open.base.tools.ClickUtils;
import com.jalvirex.fxc.open.base.tools.PermissionTools;
import com.jalvirex.fxc.open.base.tools.ResourceUtil;

import org.json.JSONObject;

public class Message60030 extends BaseMessageHandler {
    private static final String TAG = "Message60030";

    @Override
    public String handlerMessageSync(final Context context, AppMessage message) {
        // No interval is passed here, so the limit is whatever ClickUtils uses by default for this
        // tag, unlike the 2000 ms given by the smart video handler.
        if (ClickUtils.clickTooFast(TAG)) {
            return MessageManager.getInstance(context).buildMessageReturn(
                    1, "重复调用", null);
        }
        JSONObject json = message.getContent();
        // Recording length defaults to 10 and 20 when the keys are absent. The two values are not
        // compared here, so the screen gets them in whatever order the content gives.
        final int shortestTime = json.optInt("shortestTime", 10);
        final int longestTime = json.optInt("longestTime", 20);
        final String readString = json.optString("readString");
        final String longReadString = json.optString("longReadString");
        // Video size defaults to 480 wide by 640 high, a portrait frame, when these keys are
        // absent or not numeric.
        final int videoWidth = json.optInt("videoWidth", 480);
        final int videoHeight = json.optInt("videoHeight", 640);
        final String resultType = json.optString("resultType", "1");
        final int faceDetectInterval = json.optInt("faceDetectInterval", 2);
        final int maxFailureCountPerFaceDetect = json.optInt("maxFailureCountPerFaceDetect", 5);
        final int maxFailureCountPerFaceCompare = json.optInt("maxFailureCountPerFaceCompare", 3);
        final String faceDetectFuncNo = json.optString("faceDetectFuncNo");
        final String faceDetectCompositeFuncNo = json.optString("faceDetectCompositeFuncNo");
        final String uploadTipString = json.optString("uploadTipString");
        final int isRejectToH5 = json.optInt("isRejectToH5", 0);
        final int totalFaceDetectFailureCount = json.optInt("totalFaceDetectFailureCount", 3);
        final int totalFaceCompareFailureCount = json.optInt("totalFaceCompareFailureCount", 3);
        // This is read from the content key "url" with a null default, then sent under the extra
        // key "serverUrl". The screen therefore sees null when the key is absent.
        final String serverUrl = json.optString("url", null);
        final String mainColor = json.optString("mainColor");
        final String takeType = json.optString("takeType", "0");
        final String requestHeaders = json.optString("requestHeaders");
        // The order is target module first, then the content's moduleName, then
        // BaseConstant.OPEN_MODEL_NAME. That last fallback applies only when the key is absent; a
        // content value of "" stays empty.
        final String moduleName = !TextUtils.isEmpty(message.getTargetModule()) ? message.getTargetModule() : json.optString("moduleName", BaseConstant.OPEN_MODEL_NAME);
        // The order differs from the other handlers here, but all three permissions are still
        // shown in one prompt.
        String[] permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        AbsPermissionCallback callback = new AbsPermissionCallback(context, ResourceUtil.getString(context, "TK_PERMISSION_DENIED_60030")) {
            @Override
            public void onGrant() {
                Intent intent = new Intent();
                intent.setClassName(context, "com.jalvirex.account.v4.mobile.account.activitys.RecordVideoActivity");
                intent.putExtra("moduleName", moduleName);
                intent.putExtra("longestTime", longestTime);
                intent.putExtra("shortestTime", shortestTime);
                intent.putExtra("readString", readString);
                intent.putExtra("longReadString", longReadString);
                intent.putExtra("videoWidth", videoWidth);
                intent.putExtra("videoHeight", videoHeight);
                intent.putExtra("resultType", resultType);
                intent.putExtra("serverUrl", serverUrl);
                intent.putExtra("faceDetectFuncNo", faceDetectFuncNo);
                intent.putExtra("faceDetectCompositeFuncNo", faceDetectCompositeFuncNo);
                intent.putExtra("faceDetectInterval", faceDetectInterval);
                intent.putExtra("uploadTipString", uploadTipString);
                intent.putExtra("maxFailureCountPerFaceDetect", maxFailureCountPerFaceDetect);
                intent.putExtra("maxFailureCountPerFaceCompare", maxFailureCountPerFaceCompare);
                intent.putExtra("totalFaceDetectFailureCount", totalFaceDetectFailureCount);
                intent.putExtra("totalFaceCompareFailureCount", totalFaceCompareFailureCount);
                intent.putExtra("isRejectToH5", isRejectToH5);
                intent.putExtra("mainColor", mainColor);
                intent.putExtra("takeType", takeType);
                intent.putExtra("requestHeaders",requestHeaders);
                // These three speech-service extras are constants, so any such values in the
                // message content are not read by this handler.
                intent.putExtra("aliYunToken","default");
                intent.putExtra("aliYunKey","default");
                intent.putExtra("aliYunUrl","wss://203.0.113.10:18101/ws/v1");
                startActivityForCallback(context, intent, 60031);
            }
        };

        PermissionTools.showPermissionDescription(context, permissions, callback);
        return MessageManager.getInstance(context).buildMessageReturn(1, null, null);
    }
}
