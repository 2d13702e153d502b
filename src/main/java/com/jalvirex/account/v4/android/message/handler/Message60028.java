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

/**
 * Handles message 60028: after storage and camera permission is granted, opens the face photo
 * screen in portrait or landscape and returns its result under request code 60029.
 */
public class Message60028 extends BaseMessageHandler {

    private String mModuleName;

    public Message60028() {
    }

    /**
     * A module name given here is kept; otherwise the first message's target module is stored and
     * reused by later messages on the same instance.
     */
    public Message60028(String moduleName) {
        mModuleName = moduleName;
    }

    @Override
    public String handlerMessageSync(final Context context, AppMessage message) {
        JSONObject json = message.getContent();
        // The field is only filled while null, so once set it is never replaced by a later
        // message's target module.
        if (mModuleName == null) {
            mModuleName = message.getTargetModule();
        }
        final String takeType = json.optString("takeType", "0");
        final String takeTip = json.optString("takeTip");
        final String takeTipHtml = json.optString("takeTipHtml");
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
                // The activity start is posted to the framework handler rather than run inside the
                // permission callback.
                JalvirexInitializer.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent;
                        // Only takeType "1" picks the landscape screen; any other value, including
                        // the default "0", gives portrait.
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
                        intent.putExtra("moduleName", mModuleName);
                        // The result comes back under request code 60029.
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
