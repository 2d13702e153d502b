/*
 * Validates an identity photo request and, after storage and camera access, opens the identity
 * photo screen. It passes the whole message content, converted by Gson into an IntentTransformer.
 * A missing imgType or moduleName shows a tip and returns -60013 before any prompt. The stored
 * module name is reset to each message's target module, and the posted task copies it onto the
 * transformer when it is not empty. The photo result is routed through startActivityForCallback
 * under 60050.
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
import com.jalvirex.account.v4.mobile.account.activitys.NewIdentityPhotoActivity;
import com.jalvirex.fxc.open.base.IntentTransformer;
import com.jalvirex.fxc.open.base.common.BaseConstant;
import com.jalvirex.fxc.open.base.common.Common;
import com.jalvirex.fxc.open.base.tools.PermissionTools;
import com.jalvirex.fxc.open.base.tools.ResourceUtil;

import org.json.JSONObject;

public class Message60032 extends BaseMessageHandler {
    private String mModuleName;

    public Message60032() {
    }

    public Message60032(String moduleName) {
        mModuleName = moduleName;
    }

    @Override
    public String handlerMessageSync(final Context context, AppMessage message) {
        JSONObject json = message.getContent();
        // Each call overwrites any value given to the constructor, so mModuleName holds the target
        // module of the most recent message, even when that is empty.
        mModuleName = message.getTargetModule();
        Gson gson = new Gson();
        // Gson fills IntentTransformer fields from content keys with matching names; keys without
        // a matching field are ignored.
        final IntentTransformer transformer = gson.fromJson(json.toString(), IntentTransformer.class);
        // An empty or missing imgType stops the request before any permission prompt, with a tip
        // shown on screen.
        if (TextUtils.isEmpty(transformer.getImgType())) {
            String msg = "imgType不能为空";
            Common.tips(context, msg);
            return MessageManager.getInstance(context).buildMessageReturn(-60013,
                    msg, null);
        }
        // This checks the moduleName inside the content, though the module later set on the
        // transformer is the target module when the message has one.
        if (TextUtils.isEmpty(transformer.getModuleName())) {
            String msg = "moduleName不能为空";
            Common.tips(context, msg);
            return MessageManager.getInstance(context).buildMessageReturn(-60013,
                    msg, null);
        }
        String[] permissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
        };
        AbsPermissionCallback callback = new AbsPermissionCallback(context, ResourceUtil.getString(context, "TK_PERMISSION_DENIED_60032")) {
            @Override
            public void onGrant() {
                JalvirexInitializer.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent();
                        intent.setClass(context, NewIdentityPhotoActivity.class);
                        intent.putExtra(BaseConstant.INTENT_TRANS_PARAMS, transformer);
                        transformer.setIsAppUpload(0);
                        // The posted task reads mModuleName when it runs, not when the message
                        // arrived. An empty value leaves the content's own moduleName on the
                        // transformer.
                        if (!TextUtils.isEmpty(mModuleName)) {
                            transformer.setModuleName(mModuleName);
                        }
                        startActivityForCallback(context, intent,
                            60050);
                    }
                });
            }
        };
        PermissionTools.showPermissionDescription(context, permissions, callback);
        return MessageManager.getInstance(context).buildMessageReturn(
                1, null, null);
    }
}
