/*
 * Starts a video witness session after camera and microphone access, choosing the video engine by
 * videoType. It passes server, login and room details from the message content. moduleName,
 * videoType, videoIp and videoPort are checked in that order, and the first missing one shows a
 * tip and returns -60005 naming it. The whole content is also passed as an IntentTransformer whose
 * module is replaced by the resolved target module. The handler returns code 1 right after the
 * prompt, and the session result comes back through startActivityForCallback under 60051.
 */
package com.jalvirex.account.v4.android.message.handler;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.MessageManager;
import com.google.gson.Gson;
import com.jalvirex.fxc.open.base.tools.AbsPermissionCallback;
import com.jalvirex.fxc.open.base.IntentTransformer;
import com.jalvirex.fxc.open.base.common.BaseConstant;
import com.jalvirex.fxc.open.base.common.Common;
import com.jalvirex.fxc.open.base.tools.PermissionTools;
import com.jalvirex.fxc.open.base.tools.ResourceUtil;

import org.json.JSONObject;

public class Message60034 extends BaseMessageHandler {
    private String mModuleName;

    public Message60034() {

    }

    public Message60034(String moduleName) {
        mModuleName = moduleName;
    }

    @Override
    public String handlerMessageSync(final Context context, AppMessage message) {
        JSONObject json = message.getContent();
        final String targetModule = mModuleName != null ? mModuleName : message.getTargetModule();
        // This content moduleName is only checked for presence; the screen receives targetModule,
        // taken from the constructor or this message's target module.
        final String moduleName = json.optString("moduleName");
        final String videoType = json.optString("videoType");
        final String videoIp = json.optString("videoIp");
        // -1 marks a missing port, because plain optInt would give 0. A non-numeric port also
        // becomes -1 and is rejected, as is an explicit -1.
        final int videoPort = json.optInt("videoPort", -1);
        final String loginName = json.optString("loginName");
        final String loginPwd = json.optString("loginPwd");
        // roomId has no explicit default, so a missing or non-numeric value becomes 0 and is not
        // checked.
        final int roomId = json.optInt("roomId");
        final String roomName = json.optString("roomName");
        final String roomPwd = json.optString("roomPwd");
        final String appId = json.optString("appId");
        final String showStaffInfo = json.optString("showStaffInfo");

        // Checks stop at the first failure. For example, an empty videoType together with an empty
        // videoIp reports only videoType.
        if (TextUtils.isEmpty(moduleName)) {
            String msg = "moduleName不能为空";
            Common.tips(context, msg);
            return MessageManager.getInstance(context).buildMessageReturn(-60005,
                    msg, null);
        }
        if (TextUtils.isEmpty(videoType)) {
            String msg = "videoType不能为空";
            Common.tips(context, msg);
            return MessageManager.getInstance(context).buildMessageReturn(-60005,
                    msg, null);
        }
        if (TextUtils.isEmpty(videoIp)) {
            String msg = "videoIp不能为空";
            Common.tips(context, msg);
            return MessageManager.getInstance(context).buildMessageReturn(-60005,
                    msg, null);
        }
        if (videoPort == -1) {
            String msg = "videoPort不能为空";
            Common.tips(context, msg);
            return MessageManager.getInstance(context).buildMessageReturn(-60005,
                    msg, null);
        }
        final Gson gson = new Gson();
        // The transformer is built only after every check has passed, from the full content, login
        // and room keys included.
        final IntentTransformer transformer = gson.fromJson(json.toString(),
                IntentTransformer.class);
        // Only camera and microphone are asked for here; storage is not.
        String[] permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
        AbsPermissionCallback callback = new AbsPermissionCallback(context, ResourceUtil.getString(context, "TK_PERMISSION_DENIED_60034")) {
            @Override
            public void onGrant() {
                JalvirexInitializer.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        String className;
                        // Only "1" picks the AnyChat witness screen; any other non-empty value
                        // picks the TChat one, since an empty value was already rejected.
                        if ("1".equals(videoType)) {
                            className = "com.jalvirex.fxc.anychat.activities.AnyChatVideoWitnessCommonAct";
                        } else {
                            className = "com.jalvirex.fxc.tchat.video.witness.TChatVideoWitnessCommonAct";
                        }
                        Intent intent = new Intent();
                        intent.setClassName(context, className);
                        intent.putExtra("moduleName", targetModule);
                        intent.putExtra("videoIp", videoIp);
                        intent.putExtra("videoPort", videoPort);
                        intent.putExtra("loginName", loginName);
                        intent.putExtra("loginPwd", loginPwd);
                        intent.putExtra("roomId", roomId);
                        intent.putExtra("roomName", roomName);
                        intent.putExtra("roomPwd", roomPwd);
                        intent.putExtra("appId", appId);
                        intent.putExtra("showStaffInfo", showStaffInfo);
                        // The transformer's module is replaced with targetModule, so it agrees
                        // with the moduleName extra rather than the content's moduleName.
                        transformer.setModuleName(targetModule);
                        intent.putExtra(BaseConstant.INTENT_TRANS_PARAMS, transformer);

                        startActivityForCallback(context, intent,
                                60051);
                    }
                });
            }
        };
        PermissionTools.showPermissionDescription(context, permissions, callback);
        return MessageManager.getInstance(context).buildMessageReturn(
                1, null, null);
    }
}
