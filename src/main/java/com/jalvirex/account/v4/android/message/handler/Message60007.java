/*
 * Handles a face liveness detection request. Repeat calls are debounced, capture options are read
 * with defaults, and storage and camera permissions are requested. On grant, FaceLivenessActivity
 * is started by class name with request code 666. Its result callback builds a JSON object holding
 * Base64 data of the face image, an optional video and action images, plus signature strings, or
 * an error_no/error_info pair. That object is sent with returnMessageResultAsync and 60055, while
 * the synchronous reply is always code 1.
 */
package com.jalvirex.account.v4.android.message.handler;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.MessageManager;
import com.android.jalvirex.framework.util.Log;
import com.jalvirex.fxc.open.base.tools.AbsPermissionCallback;
import com.jalvirex.fxc.open.base.tools.ActivityHelper;
import com.jalvirex.fxc.open.base.tools.Base64Utils;
import com.jalvirex.fxc.open.base.tools.ClickUtils;
import com.jalvirex.fxc.open.base.tools.PermissionTools;
import com.jalvirex.fxc.open.base.tools.ResourceUtil;

import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 活体检测接口
 */
public class Message60007 extends BaseMessageHandler {
    private static final String TAG = "Message60007";

    @Override
    public String handlerMessageSync(final Context context, AppMessage message) {
        // When ClickUtils.clickTooFast flags this call within the 2000 interval keyed by TAG, the
        // handler starts nothing. It still returns code 1 with the repeat-call message, so the
        // caller sees a success code.
        if(ClickUtils.clickTooFast(TAG,2000)){
            return MessageManager.getInstance(context).buildMessageReturn(1, "重复调用", null);
        }
        JSONObject content = message.getContent();
        // Defaults apply when keys are absent: isNeedRecord "0", 480 by 640, actionGroup "0", and
        // mainColor "". All are final so the anonymous callback can capture them.
        final String isNeedRecord = content.optString("isNeedRecord", "0");
        content.optString("moduleName", "open");
        final int videoWidth = content.optInt("videoWidth", 480);
        final int videoHeight = content.optInt("videoHeight", 640);
        final String actionGroup = content.optString("actionGroup", "0");
        final String mainColor = content.optString("mainColor");

        PermissionTools.showPermissionDescription(
                context,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.CAMERA},
                new AbsPermissionCallback(context, ResourceUtil.getString(context, "TK_PERMISSION_DENIED_60007")) {
                    @Override
                    public void onGrant() {
                        // Unlike the 60006 handler, the Intent is built and started directly
                        // inside onGrant, without posting to a handler.
                        Intent mIntent = new Intent();
                        mIntent.setClassName(context, "com.jalvirex.faceliveness.FaceLivenessActivity");
                        mIntent.putExtra("isNeedRecord", isNeedRecord);
                        mIntent.putExtra("videoWidth", videoWidth);
                        mIntent.putExtra("videoHeight", videoHeight);
                        mIntent.putExtra("actionGroup", actionGroup);
                        mIntent.putExtra("mainColor", mainColor);

                        // Request code 666 ties the started activity to this callback, which
                        // receives the resultCode and the returned Intent.
                        ActivityHelper.startActivityForResult(context, mIntent, 666, new ActivityHelper.ActivityCallback() {
                            @Override
                            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                                Log.d("on FaceLivenessActivity Result : " + resultCode);
                                JSONObject result = new JSONObject();
                                if (resultCode == Activity.RESULT_OK) {
                                    try {
                                        String faceImagePath = data.getStringExtra("faceImage");
                                        ArrayList<String> acitonImagePaths = data.getStringArrayListExtra("actionImage");

                                        String videoPath = data.getStringExtra("videoPath");
                                        ArrayList<String> base64Signs = data.getStringArrayListExtra("faceImageSign");
                                        long videoStartTime = data.getLongExtra("startTime", 0);
                                        long videoLength = data.getLongExtra("videoLength", 0);
                                        // error_no is set to "0" before any file is read. If a
                                        // read throws, the catch sets error_no to "-1" with an
                                        // error_info.
                                        result.put("error_no", "0");
                                        // The face image file is read whole and prefixed as a JPEG
                                        // data URI. A null or unreadable faceImagePath throws into
                                        // the catch below.
                                        String base64 = Base64Utils.getBase64FromInputStream(new FileInputStream(faceImagePath));
                                        result.put("base64", "data:image/jpg;base64," + base64);
                                        // Video fields are added only when videoPath is non-empty.
                                        // start_time is formatted as "yyyy-MM-dd HH:mm:ss" in the
                                        // default time zone, and it is "0" when the startTime
                                        // extra is missing or not positive.
                                        if (!TextUtils.isEmpty(videoPath)) {
                                            String videoBase64 = Base64Utils.getBase64FromInputStream(new FileInputStream(videoPath));
                                            result.put("videoBase64", "data:video/mp4;base64," + videoBase64);
                                            String startTime = videoStartTime > 0 ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(videoStartTime)) : "0";
                                            result.put("start_time", startTime);
                                            // The length is divided by 1000 with integer division,
                                            // so 12500 becomes 12; zero or negative gives 0.
                                            long videoLengthSecond = videoLength > 0 ? (videoLength / 1000) : 0;
                                            result.put("video_length", videoLengthSecond);
                                        }
                                        // Action images are joined with "|" and carry no data URI
                                        // prefix. For three paths the value is "a|b|c", with no
                                        // trailing separator.
                                        if (acitonImagePaths != null && acitonImagePaths.size() > 0) {
                                            StringBuffer base64Buffer = new StringBuffer();
                                            for (int i = 0; i < acitonImagePaths.size(); i++) {
                                                base64Buffer.append(Base64Utils.getBase64FromInputStream(new FileInputStream(acitonImagePaths.get(i))));
                                                if (i < acitonImagePaths.size() - 1) {
                                                    base64Buffer.append("|");
                                                }
                                            }
                                            result.put("actionBase64", base64Buffer.toString());
                                        }
                                        // The first sign goes to base64Sign and the rest, from
                                        // index 1 on, go to actionBase64Signs. With a single sign,
                                        // an empty array is still put.
                                        if (base64Signs != null && base64Signs.size() > 0) {
                                            result.put("base64Sign", base64Signs.get(0));

                                            JSONArray jsonArray = new JSONArray();
                                            if (base64Signs.size() > 1) {
                                                int size = base64Signs.size();
                                                for (int i = 1; i < size; i++) {
                                                    String s = base64Signs.get(i);
                                                    jsonArray.put(s);
                                                }
                                            }
                                            result.put("actionBase64Signs", jsonArray);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        try {
                                            // Keys already written before the failure, such as
                                            // base64, are not removed, so they stay in the result
                                            // beside error_no "-1".
                                            result.put("error_no", "-1");
                                            result.put("error_info", "人脸识别失败");
                                        } catch (Exception e1) {
                                            e1.printStackTrace();
                                        }
                                    }
                                } else {
                                    try {
                                        // data may be null on a non-OK result. Missing or empty
                                        // extras fall back to "-1" and the default failure
                                        // message.
                                        String errorNo = data != null ? data.getStringExtra("error_no") : null;
                                        String errorInfo = data != null ? data.getStringExtra("error_info") : null;
                                        result.put("error_no", TextUtils.isEmpty(errorNo) ? "-1" : errorNo);
                                        result.put("error_info", TextUtils.isEmpty(errorInfo) ? "人脸识别失败" : errorInfo);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                // Each path through the callback ends here, so every activity
                                // result produces exactly one reply with 60055.
                                returnMessageResultAsync(result,60055);
                            }
                        });
                    }
                });
        return MessageManager.getInstance(context).buildMessageReturn(1, null, null);
    }
}
