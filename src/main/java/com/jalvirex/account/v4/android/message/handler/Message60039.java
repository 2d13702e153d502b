/*
 * Starts, queues or ends a video session through the SDK once camera and microphone permission is
 * granted. Each call registers the shared listener with SDK.initCallBack. The permission callback
 * then posts a runnable that reads videoAction from the message content and picks a branch. A
 * static queue entry is shared by all instances: action 1 creates it if needed, action 0 passes
 * along whatever is held, and action 2 quits and clears it. Text the SDK hands back through the
 * listener is sent to the page asynchronously under 60040.
 */
package com.jalvirex.account.v4.android.message.handler;

import android.content.Context;
import android.text.TextUtils;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.MessageManager;
import com.example.zxjt108.engine.SDK;
import com.example.zxjt108.ui.activity.OpenWidgetUtils;
import com.example.zxjt108.ui.activity.queue.AnychatQueueEntry;
import com.example.zxjt108.ui.activity.urlInterface.ISendToH5Listener;
import com.jalvirex.fxc.open.base.tools.AbsPermissionCallback;
import com.jalvirex.fxc.open.base.tools.PermissionTools;
import com.jalvirex.fxc.open.base.tools.ResourceUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频SDK
 * 支持直接打开视频、排队打开视频和结束排队
 */
public class Message60039 extends BaseMessageHandler {

    /**
     * Static, so the first value set, whether by the one-argument constructor or by a message's
     * target module, stays for later instances.
     */
    private static String sModuleName = null;
    /**
     * Lives from the first action 1 until an action 2 clears it, across instances and calls.
     */
    private static AnychatQueueEntry anychatQueueEntry;

    public Message60039() {
    }

    public Message60039(String moduleName) {
        sModuleName = moduleName;
    }

    @Override
    public String handlerMessageSync(final Context context, final AppMessage appMessage) {

        if(null == sModuleName){
            sModuleName = appMessage.getTargetModule();
        }

        SDK.initCallBack(context, listener);

        String[] permissions = new String[]{"android.permission.CAMERA", "android.permission.RECORD_AUDIO"};
        PermissionTools.showPermissionDescription(context, permissions, new AbsPermissionCallback(context, ResourceUtil.getString(context, "TK_PERMISSION_DENIED_60039")) {
            @Override
            public void onGrant() {
                JalvirexInitializer.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject paramsObject = appMessage.getContent();
                        // A missing videoAction counts as "0". A value other than 0, 1 or 2
                        // matches no branch and does nothing.
                        String action = paramsObject.optString("videoAction", "0");
                        String params = paramsObject.optString("videoParams");

                        if("0".equals(action)){

                            // Direct open hands over the held entry as is, which is null unless an
                            // earlier action 1 created one.
                            OpenWidgetUtils.openSDK(context, params, anychatQueueEntry);
                        }else if("1".equals(action)){
                            // Lazy creation means repeated action 1 calls reuse one entry.
                            if(anychatQueueEntry == null){
                                anychatQueueEntry = new AnychatQueueEntry();
                            }
                            OpenWidgetUtils.openSDK(context, params, anychatQueueEntry);

                        }else if("2".equals(action)){
                            if(anychatQueueEntry != null) {
                                //结束排队调这个方法
                                anychatQueueEntry.quitQueue();
                                // Clearing after quitting lets the next action 1 build a fresh
                                // entry. With no entry held, action 2 does nothing.
                                anychatQueueEntry = null;
                            }
                        }
                    }
                });
            }
        });
        // Returns code 1 without waiting for the posted runnable. The video outcome reaches the
        // page later through the listener.
        return MessageManager.getInstance(context).buildMessageReturn(1, null, null);
    }

    private ISendToH5Listener listener = new ISendToH5Listener() {

        @Override
        public void returnDate(final String result) {
            JalvirexInitializer.getInstance().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A null or empty result is dropped, so no 60040 message is sent for it.
                        // Otherwise the page gets {"videoResult": result}.
                        if (!TextUtils.isEmpty(result)) {
                            JSONObject object = new JSONObject();
                            object.put("videoResult", result);
                            returnMessageResultAsync(object, 60040);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    };
}
