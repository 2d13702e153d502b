/*
 * Starts a video witness flow from a web message and reports its outcome later. A version of
 * exactly "3.0" goes to startVideo, which checks four fields and asks for camera and microphone
 * permission. It then registers a VideoReceiver and opens one fixed activity with the fields as
 * extras. VideoReceiver turns the result broadcast into an AppMessage 60051 for the named module.
 * Any other version is parsed with Gson into an IntentTransformer, and all non-empty content
 * fields are copied into a map. After url and moduleName are checked and permission is granted, a
 * witness activity chosen by videoType and isNewView is started for callback with code 60051. Both
 * paths return 1 at once, before permission or video result is known.
 */
package com.jalvirex.account.v4.android.message.handler;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.jalvirex.framework.config.ConfigManager;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.MessageManager;
import com.google.gson.Gson;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;
import com.jalvirex.fxc.open.base.tools.AbsPermissionCallback;
import com.jalvirex.fxc.open.base.IntentTransformer;
import com.jalvirex.fxc.open.base.common.BaseConstant;
import com.jalvirex.fxc.open.base.common.Common;
import com.jalvirex.fxc.open.base.tools.NetWorkRequestCompat;
import com.jalvirex.fxc.open.base.tools.PermissionTools;
import com.jalvirex.fxc.open.base.tools.ResourceUtil;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * 60005 视频见证入口
 * 参数 userId;userName;orgId;jsessionId;url;videoType;securitiesName;moduleName
 */

public class Message60005 extends BaseMessageHandler {
    @Override
    public String handlerMessageSync(final Context context, AppMessage appMessage) {
        JSONObject jsonObject = appMessage.getContent();

        // version defaults to "4.0" when absent, so only the exact string "3.0" picks the legacy
        // path. "3" or "3.00" take the Gson path.
        if ("3.0".equals(jsonObject.optString("version", "4.0"))) {
            return startVideo(context, jsonObject);
        } else {
            // 使用Gson解析内容
            Gson gson = new Gson();
            final IntentTransformer transformer = gson.fromJson(jsonObject.toString(), IntentTransformer.class);

            // A non-empty target module on the message replaces any moduleName from the content.
            // So content without moduleName still passes the check below when the message names a
            // target.
            if (!TextUtils.isEmpty(appMessage.getTargetModule())) {
                transformer.setModuleName(appMessage.getTargetModule());
            }

            // Every content key whose optString form is non-empty goes in; numbers and booleans
            // become their string form. For example {"url":"a","note":"","n":5} gives {url=a,
            // n=5}. The whole map travels as intent_all_params besides the typed transformer.
            final HashMap<String, String> paramsMap = new HashMap<>();
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                String value = jsonObject.optString(key);
                if (!TextUtils.isEmpty(value)) {
                    paramsMap.put(key, value);
                }
            }

            //数据检查
            if (TextUtils.isEmpty(transformer.getUrl())) {
                Common.tips(context, "url不能为空");
                return MessageManager
                        .getInstance(context)
                        .buildMessageReturn(-60005, "url不能为空", null);
            } else if (TextUtils.isEmpty(transformer.getModuleName())) {
                Common.tips(context, "moduleName不能为空");
                return MessageManager
                        .getInstance(context)
                        .buildMessageReturn(-60005, "moduleName不能为空", null);
            }
            // Only the value "0" selects the "New" activity variants below. Any other value,
            // including empty, selects the plain ones.
            final String isNewView = jsonObject.optString("isNewView");
            NetWorkRequestCompat.initFromH5Message(appMessage);
            // The activity is started only from onGrant. Denial shows the
            // TK_PERMISSION_DENIED_60005 resource text, and nothing more is reported back to the
            // caller.
            PermissionTools.showPermissionDescription(context,
                    new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO},
                    new AbsPermissionCallback(context,ResourceUtil.getString(context,"TK_PERMISSION_DENIED_60005")) {
                @Override
                public void onGrant() {
                    JalvirexInitializer.getInstance().getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            String clazz;
                            // videoType "0" or "tchat" in any case opens the tchat queue activity.
                            // "2" opens cloudroomvideo, "3" opens trtc, and any other value, empty
                            // included, opens anychat. For example videoType "TChat" with
                            // isNewView "1" gives TChatQueueWitnessActivity, and videoType "5"
                            // with isNewView "0" gives AnyChatApplyWitnessActivityNew.
                            if("0".equals(transformer.getVideoType())||"tchat".equalsIgnoreCase(transformer.getVideoType())){
                                if("0".equals(isNewView)){
                                    clazz = "com.jalvirex.fxc.tchat.video.queue.TChatQueueWitnessActivityNew";
                                } else {
                                    clazz = "com.jalvirex.fxc.tchat.video.queue.TChatQueueWitnessActivity";
                                }
                            }else if("2".equals(transformer.getVideoType())){
                                clazz = "com.jalvirex.fxc.cloudroomvideo.video.queue.TChatQueueWitnessActivity";
                            }else if("3".equals(transformer.getVideoType())){
                                clazz = "com.jalvirex.fxc.trtc.TrtcQueueActivity";
                            }else{
                                if("0".equals(isNewView)){
                                    clazz = "com.jalvirex.fxc.anychat.activities.AnyChatApplyWitnessActivityNew";
                                } else {
                                    clazz="com.jalvirex.fxc.anychat.activities.AnyChatApplyWitnessActivity";
                                }
                            }
                            Intent intent = new Intent();
                            intent.putExtra("intent_all_params", paramsMap);
                            // The class is named by string, so it is only resolved when the intent
                            // is launched.
                            intent.setClassName(context,clazz);
                            intent.putExtra(BaseConstant.INTENT_TRANS_PARAMS, transformer);
                            // The request code 60051 matches the message number VideoReceiver uses
                            // on the legacy path.
                            startActivityForCallback(context, intent, 60051);
                        }
                    });
                }
            });
        }
        // Reached after the permission prompt is shown, so 1 means the request was accepted, not
        // that a video started.
        return MessageManager.getInstance(context).buildMessageReturn(1, null, null);
    }

    /**
     * Optional fields get defaults: userType "1", the three isHidden flags "1", videoNotice
     * "视频见证中" and moduleName "open". appId and ext_type default to null and are added as extras
     * only when non-empty. Failed checks return code 0 with no tip, unlike the negative codes of
     * the other path. jsessionId, netWorkStatus and the remaining fields are passed through
     * unchecked.
     */
    private String startVideo(final Context context, JSONObject jsonObject) {
        String userId = jsonObject.optString("userId");
        String userName = jsonObject.optString("userName");
        String orgId = jsonObject.optString("orgId");
        String jsessionId = jsonObject.optString("jsessionId");
        String netWorkStatus = jsonObject.optString("netWorkStatus");
        String url = jsonObject.optString("url");
        String userType = jsonObject.optString("userType","1");
        String securitiesName = jsonObject.optString("securitiesName");
        String isShowOccupationNumber = jsonObject.optString("isShowOccupationNumber","false");
        String isHiddenServiceName= jsonObject.optString("isHiddenServiceName","1");
        String isHiddenCleanTip= jsonObject.optString("isHiddenCleanTip","1");
        String isHiddenUpDown= jsonObject.optString("isHiddenUpDown","1");
        String appId = jsonObject.optString("appId",null);
        String ext_type = jsonObject.optString("ext_type",null);
        String videoNotice = jsonObject.optString("videoNotice","视频见证中");
        String moduleName = jsonObject.optString("moduleName","open");
        String mainColor = jsonObject.optString("mainColor");
        String isRejectToH5 = jsonObject.optString("isRejectToH5");
        String isNewView = jsonObject.optString("isNewView");
        if (TextUtils.isEmpty(userId)) {
            return MessageManager
                    .getInstance(context)
                    .buildMessageReturn(0, "userId不能为空", null);
        } else if (TextUtils.isEmpty(userName)) {
            return MessageManager
                    .getInstance(context)
                    .buildMessageReturn(0, "userName不能为空", null);
        } else if (TextUtils.isEmpty(orgId)) {
            return MessageManager
                    .getInstance(context)
                    .buildMessageReturn(0, "orgId不能为空", null);
        } else if (TextUtils.isEmpty(url)) {
            return MessageManager
                    .getInstance(context)
                    .buildMessageReturn(0, "url不能为空", null);
        }
        PermissionTools.showPermissionDescription(context, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO},
                new AbsPermissionCallback(context,ResourceUtil.getString(context,"TK_PERMISSION_DENIED_60005")) {
                    @Override
                    public void onGrant() {
                        JalvirexInitializer
                                .getInstance()
                                .getHandler()
                                .post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // A new receiver is registered on each grant and removes
                                        // itself after the first matching broadcast.
                                        // RECEIVER_NOT_EXPORTED exists only from API 33, so older
                                        // versions use the two-argument overload.
                                        VideoReceiver receiver = new VideoReceiver();

                                        String actionVideo = VideoReceiver.ACTION_VIDEO_RESULT;
                                        IntentFilter filter = new IntentFilter(actionVideo);
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
                                        } else {
                                            context.registerReceiver(receiver, filter);
                                        }

                                        Intent intent = new Intent();
                                        // The extras use their own key names (user_id, user_name,
                                        // org_id, jsessionid), not the message field names.
                                        intent.setClassName(context,
                                                "com.jalvirex.account.support.v3.video.activities.ApplyVideoActivityNew");
                                        intent.putExtra("user_id", userId);
                                        intent.putExtra("user_name", userName);
                                        intent.putExtra("org_id", orgId);
                                        intent.putExtra("jsessionid", jsessionId);
                                        intent.putExtra("netWorkStatus", netWorkStatus);
                                        intent.putExtra("user_type", userType);
                                        intent.putExtra("url", url);
                                        intent.putExtra("securitiesName", securitiesName);
                                        intent.putExtra("isShowOccupationNumber", isShowOccupationNumber);
                                        intent.putExtra("isHiddenServiceName", isHiddenServiceName);
                                        intent.putExtra("isHiddenCleanTip", isHiddenCleanTip);
                                        intent.putExtra("isHiddenUpDown", isHiddenUpDown);
                                        intent.putExtra("isRejectToH5", isRejectToH5);
                                        intent.putExtra("videoNotice", videoNotice);
                                        intent.putExtra("moduleName", moduleName);
                                        intent.putExtra("mainColor", mainColor);
                                        intent.putExtra("isNewView", isNewView);
                                        if (!TextUtils.isEmpty(appId)) {
                                            intent.putExtra("appId", appId);
                                        }
                                        if (!TextUtils.isEmpty(ext_type)) {
                                            intent.putExtra("ext_type", ext_type);
                                        }
                                        // startActivity gives no activity result here. The outcome
                                        // comes back only through the broadcast registered above.
                                        context.startActivity(intent);
                                    }
                                });
                    }
                });
        // Like the other path, 1 is returned before permission is granted or the activity is
        // opened.
        return MessageManager.getInstance(context).buildMessageReturn(1, null, null);
    }

    /**
     * Turns a broadcast with ACTION_VIDEO_RESULT into AppMessage 60051 addressed to the
     * broadcast's moduleName, or to "open" when that extra is empty. Intents with any other action
     * are ignored, and the receiver stays registered.
     */
    public static class VideoReceiver extends BroadcastReceiver {

        public static final String ACTION_VIDEO_RESULT = "com.jalvirex.mobile.video";

        @Override
        public void onReceive(Context context, Intent intent) {
            PushAutoTrackHelper.onBroadcastReceiver(this, context, intent);
            String action = intent.getAction();
            if (ACTION_VIDEO_RESULT.equals(action)) {
                String status = intent.getStringExtra("data");
                String message = intent.getStringExtra("message");
                String moduleName = intent.getStringExtra("moduleName");
                if(TextUtils.isEmpty(moduleName)){
                    moduleName = "open";
                }
                // status is matched against three system config values in order: success gives
                // videoFlag "0", failed gives "1" and reject gives "2". If status is null or
                // matches none of them, videoFlag is left out and only message is sent. If two
                // config values are equal, the earlier branch wins.
                String checkSuccess = ConfigManager.getInstance(context).getSystemConfigValue("CHECK_SUCCESS");
                String checkFailed = ConfigManager.getInstance(context).getSystemConfigValue("CHECK_FAILED");
                String checkReject = ConfigManager.getInstance(context).getSystemConfigValue("CHECK_REJECT");
                JSONObject object=new JSONObject();
                try {
                    object.put("message", message);
                    AppMessage appMessage = new AppMessage(moduleName, 60051, object);
                    if (status!=null) {
                        if (status.equals(checkSuccess)) {
                            object.put("videoFlag", "0");
                        } else if (status.equals(checkFailed)) {
                            object.put("videoFlag", "1");
                        } else if (status.equals(checkReject)) {
                            object.put("videoFlag", "2");
                        }
                    }
                    Log.e("asos",object.toString());
                    MessageManager.getInstance(context).sendMessage(appMessage);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // This is in its own try so the receiver is removed even when sending failed. An
                // exception here, such as the receiver already being unregistered, is printed and
                // ignored.
                try {
                    context.unregisterReceiver(this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
