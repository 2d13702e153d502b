/*
 * Opens a face photo capture screen, in portrait or landscape, after storage and camera access is
 * granted. It passes the tip, preview and colour settings from the message content. The module
 * name comes from the constructor when one was given, otherwise from each message's target module.
 * The handler returns code 1 right after showing the prompt, and the capture result comes back
 * through startActivityForCallback under 60029.
 */
package com.jalvirex.account.v4.android.message.handler;

import android.Manifest;
import android.content.Context;
import android.content.Intent;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.MessageManager;
import com.jalvirex.fxc.open.base.tools.AbsPermissionCallback;
import com.jalvirex.account.v4.mobile.account.activitys.FacePhotoActivity;
import com.jalvirex.account.v4.mobile.account.activitys.FacePhotoActivityLandscape;
import com.jalvirex.fxc.open.base.tools.PermissionTools;
import com.jalvirex.fxc.open.base.tools.ResourceUtil;

import org.json.JSONObject;

public class Message60028 extends BaseMessageHandler {

    private String mModuleName;

    public Message60028() {
    }

    /**
     * A module name given here is kept; otherwise each message's own target module is used.
     */
    public Message60028(String moduleName) {
        mModuleName = moduleName;
    }

    @Override
    public String handlerMessageSync(final Context context, AppMessage message) {
        JSONObject json = message.getContent();
        // Falls back to this message's target module when no module name was set by the constructor.
        final String moduleName = mModuleName != null ? mModuleName : message.getTargetModule();
        // takeType "1" selects the landscape screen; any other value, including the default "0",
        // selects portrait.
        final String takeType = json.optString("takeType", "0");
        final String takeTip = json.optString("takeTip");
        final String takeTipHtml = json.optString("takeTipHtml");
        // Preview defaults to "1" when the key is absent. All these values stay strings here and
        // are not parsed or checked.
        final String isNeedPreview = json.optString("isNeedPreview", "1");
        final String previewDetailTip = json.optString("previewDetailTip");
        final String mainColor = json.optString("mainColor");
        String[] permissions = new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
        };
        AbsPermissionCallback callback = new AbsPermissionCallback(context, ResourceUtil.getString(context, "TK_PERMISSION_DENIED_60028")) {
            @Override
            public void onGrant() {
                // The start is posted to the framework's handler instead of running inside
                // onGrant, so it runs later as a separate task on that handler.
                JalvirexInitializer.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent;
                        if ("1".equals(takeType)) {
                            //拍摄态横屏
                            intent = new Intent(context, FacePhotoActivityLandscape.class);
                        } else {
                            intent = new Intent(context, FacePhotoActivity.class);
                        }
                        intent.putExtra("takeType", takeType);
                        intent.putExtra("takeTip", takeTip);
                        intent.putExtra("takeTipHtml", takeTipHtml);
                        intent.putExtra("isNeedPreview", isNeedPreview);
                        intent.putExtra("previewDetailTip", previewDetailTip);
                        intent.putExtra("mainColor", mainColor);
                        // moduleName was resolved when the message arrived and captured as a final
                        // local, so reusing this handler for another message cannot change what
                        // this screen receives.
                        intent.putExtra("moduleName", moduleName);
                        startActivityForCallback(context, intent, 60029);
                    }
                });
            }
        };
        PermissionTools.showPermissionDescription(context, permissions, callback);
        return MessageManager.getInstance(context).buildMessageReturn(
                1, null, null);
    }

}
