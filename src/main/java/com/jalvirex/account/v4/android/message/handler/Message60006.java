/*
 * Handles a one-way video recording request from the message content. Content whose "version" is
 * "3.0" goes to startOneWayVideo, which reads raw JSON keys and opens a class-named activity. Any
 * other version is mapped onto an IntentTransformer with Gson and checked field by field. When
 * every check passes, it requests storage, camera and audio permissions. On grant, it posts a
 * start of OneWayVideoActivity to the framework handler, and the synchronous reply is code 1.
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
import com.jalvirex.account.v4.mobile.account.activitys.OneWayVideoActivity;
import com.jalvirex.fxc.open.base.IntentTransformer;
import com.jalvirex.fxc.open.base.common.BaseConstant;
import com.jalvirex.fxc.open.base.common.Common;
import com.jalvirex.fxc.open.base.tools.NetWorkRequestCompat;
import com.jalvirex.fxc.open.base.tools.PermissionTools;
import com.jalvirex.fxc.open.base.tools.ResourceUtil;

import org.json.JSONObject;

/**
 * 单向视频录制接口
 */
public class Message60006 extends BaseMessageHandler {
    @Override
    public String handlerMessageSync(final Context context, AppMessage message) {
        JSONObject content = message.getContent();
        // The version defaults to "4.0" when the key is absent, so only an explicit "3.0" takes
        // the legacy path; a value such as "5.0" goes through the Gson path.
        String version = content.optString("version", "4.0");
        if("3.0".equals(version)){
            return startOneWayVideo(context,content);
        }
        // Gson fills IntentTransformer from the content's JSON keys. The variable is final because
        // the anonymous permission callback captures it.
        final IntentTransformer transformer = new Gson().fromJson(content.toString(), IntentTransformer.class);
        // The checks run in a fixed order: userName, shortestTime, userId, longestTime, url,
        // moduleName, requestParamVideo. Only the first empty field is reported, so content
        // missing both userId and url shows a tip and returns -6000603. TextUtils.isEmpty treats
        // null and "" alike.
        if (TextUtils.isEmpty(transformer.getUserName())) {
            Common.tips(context, "userName不能为空");
            return MessageManager.getInstance(context).buildMessageReturn(-6000601, "userName不能为空",null);
        } else if (TextUtils.isEmpty(transformer.getShortestTime())) {
            Common.tips(context, "shortestTime不能为空");
            return MessageManager.getInstance(context).buildMessageReturn(-6000602, "shortestTime不能为空",null);
        } else if (TextUtils.isEmpty(transformer.getUserId())) {
            Common.tips(context, "userId不能为空");
            return MessageManager.getInstance(context).buildMessageReturn(-6000603, "userId不能为空",null);
        } else if (TextUtils.isEmpty(transformer.getLongestTime())) {
            Common.tips(context, "longestTime不能为空");
            return MessageManager.getInstance(context).buildMessageReturn(-6000604, "longestTime不能为空",null);
        } else if (TextUtils.isEmpty(transformer.getUrl())) {
            Common.tips(context, "url不能为空");
            return MessageManager.getInstance(context).buildMessageReturn(-6000605, "url不能为空",null);
        }  else if (TextUtils.isEmpty(transformer.getModuleName())) {
            Common.tips(context, "moduleName不能为空");
            return MessageManager.getInstance(context).buildMessageReturn(-6000606, "moduleName不能为空",null);
        } else if (TextUtils.isEmpty(transformer.getRequestParamVideo())) {
            Common.tips(context, "requestParamVideo不能为空");
            return MessageManager.getInstance(context).buildMessageReturn(-6000607, "requestParamVideo不能为空",null);
        }
        // This runs only after every required field has passed, and it receives the whole message
        // rather than the parsed transformer.
        NetWorkRequestCompat.initFromH5Message(message);
        PermissionTools.showPermissionDescription(
                context,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.CAMERA,Manifest.permission.RECORD_AUDIO},
                new AbsPermissionCallback(context, ResourceUtil.getString(context, "TK_PERMISSION_DENIED_60006")) {
                    @Override
                    public void onGrant() {
                        // onGrant does not start the activity itself; it posts a Runnable to the
                        // handler from JalvirexInitializer, and the Intent is built and started
                        // there.
                        JalvirexInitializer.getInstance().getHandler().post(new Runnable() {
                            public void run() {
                                Intent mIntent = new Intent(context, OneWayVideoActivity.class);
                                // The whole transformer travels as one extra under
                                // BaseConstant.INTENT_TRANS_PARAMS. This compiles only because
                                // IntentTransformer matches a Serializable or Parcelable putExtra
                                // overload.
                                mIntent.putExtra(BaseConstant.INTENT_TRANS_PARAMS, transformer);
                                // The start goes through startActivityForCallback from the base
                                // handler with 60054, rather than a plain startActivity.
                                startActivityForCallback(context, mIntent, 60054);
                            }
                        });
                    }
                });

        // Code 1 is returned once the permission request has been issued. Failed checks return
        // before this point with their negative codes.
        return MessageManager.getInstance(context).buildMessageReturn(1, null, null);
    }
    /**
     * Legacy path for version "3.0". org.json optString returns "" for absent keys, so a missing
     * key fails its isEmpty check below.
     */
    private String startOneWayVideo(final Context context, JSONObject content) {
        final String userId = content.optString("userId");
        final String userName = content.optString("userName");
        final String shortestTime = content.optString("shortestTime");
        final String longestTime = content.optString("longestTime");
        final String jsessionId = content.optString("jsessionId");
        final String url = content.optString("url");
        final String autenticationType = content.optString("autenticationType");
        final String uploadType = content.optString("uploadType");
        final String strContent = content.optString("strContent");
        final String mobile_no = content.optString("mobile_no");

        // Unlike the main path, every failure here returns code 0 and shows no tip. This path
        // requires jsessionId and autenticationType instead of moduleName and requestParamVideo,
        // while uploadType, strContent and mobile_no may be empty.
        if (TextUtils.isEmpty(userName)) {
            return MessageManager.getInstance(context).buildMessageReturn(0, "userName不能为空",null);
        } else if (TextUtils.isEmpty(shortestTime)) {
            return MessageManager.getInstance(context).buildMessageReturn(0, "shortestTime不能为空",null);
        } else if (TextUtils.isEmpty(userId)) {
            return MessageManager.getInstance(context).buildMessageReturn(0, "userId不能为空",null);
        } else if (TextUtils.isEmpty(longestTime)) {
            return MessageManager.getInstance(context).buildMessageReturn(0, "longestTime不能为空",null);
        } else if (TextUtils.isEmpty(jsessionId)) {
            return MessageManager.getInstance(context).buildMessageReturn(0, "jsessionId不能为空",null);
        } else if (TextUtils.isEmpty(url)) {
            return MessageManager.getInstance(context).buildMessageReturn(0, "url不能为空",null);
        } else if (TextUtils.isEmpty(autenticationType)) {
            return MessageManager.getInstance(context).buildMessageReturn(0, "autenticationType不能为空",null);
        }

        // An empty uploadType becomes "0"; for example, an absent key yields "" and the extra is
        // sent as "0".
        final String finalUploadType = TextUtils.isEmpty(uploadType) ? "0" : uploadType;
        AbsPermissionCallback callback = new AbsPermissionCallback(context, ResourceUtil.getString(context, "TK_PERMISSION_DENIED_60006")) {
            public void onGrant() {
                JalvirexInitializer.getInstance().getHandler().post(new Runnable() {
                    public void run() {
                        Intent mIntent = new Intent();
                        // The target activity is named by a string, so it is resolved only at run
                        // time. Several extra keys differ from the JSON keys: user_id, jsessionid,
                        // user_name, autentication_type.
                        mIntent.setClassName(context, "com.jalvirex.account.support.v3.video.activities.OfflineVideoActivity");
                        mIntent.putExtra("user_id", userId);
                        mIntent.putExtra("longestTime", longestTime);
                        mIntent.putExtra("shortestTime", shortestTime);
                        mIntent.putExtra("jsessionid", jsessionId);
                        mIntent.putExtra("user_name", userName);
                        mIntent.putExtra("autentication_type", autenticationType);
                        mIntent.putExtra("url", url);
                        mIntent.putExtra("uploadType", finalUploadType);
                        mIntent.putExtra("strContent", strContent);
                        mIntent.putExtra("mobile_no", mobile_no);
                        // A plain startActivity is used here, so no result callback is registered
                        // for the legacy path.
                        context.startActivity(mIntent);
                    }
                });
            }
        };
        PermissionTools.showPermissionDescription(context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.CAMERA,Manifest.permission.RECORD_AUDIO}, callback);
        return MessageManager.getInstance(context).buildMessageReturn(1, null, null);
    }
}
