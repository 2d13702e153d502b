/*
 * Handles an image-capture message by reading colour and album options, requesting storage and
 * camera permissions, and once granted posting a task that starts TKBankPhotoActivity with those
 * options. A reply is returned at once, without waiting for the permission result or the photo.
 */
package com.jalvirex.account.v4.android.message.handler;

import android.content.Context;
import android.content.Intent;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.MessageManager;
import com.jalvirex.fxc.open.base.tools.AbsPermissionCallback;
import com.jalvirex.account.v4.mobile.account.activitys.TKBankPhotoActivity;
import com.jalvirex.fxc.open.base.tools.PermissionTools;
import com.jalvirex.fxc.open.base.tools.ResourceUtil;

import org.json.JSONObject;

/**
 * 图像采集模块（该模块调用原生拍照代码）
 */
public class Message60037 extends BaseMessageHandler {

    /**
     * Set only by the one-argument constructor; when non-null it overrides the message's target
     * module.
     */
    private String mModuleName;

    public Message60037(){
    }

    public Message60037(String moduleName) {
        mModuleName = moduleName;
    }

    @Override
    public String handlerMessageSync(final Context context, final AppMessage appMessage) {

        JSONObject paramsObject = appMessage.getContent();
        final String moduleName = mModuleName != null ? mModuleName : appMessage.getTargetModule();

        // When the keys are absent, the defaults are "#2F85FF" and "1".
        final String mainColor = paramsObject.optString("mainColor", "#2F85FF");
        final String isAlbum = paramsObject.optString("isAlbum", "1");

        String[] permissions = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE","android.permission.CAMERA"};
        PermissionTools.showPermissionDescription(context, permissions, new AbsPermissionCallback(context, ResourceUtil.getString(context, "TK_PERMISSION_DENIED_60037")) {
            @Override
            public void onGrant() {

                // The launch is posted to the framework handler rather than run directly inside
                // onGrant.
                JalvirexInitializer.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {

                        Intent cameraIntent = new Intent(context, TKBankPhotoActivity.class);
                        cameraIntent.putExtra("moduleName", moduleName);
                        cameraIntent.putExtra("mainColor", mainColor);
                        cameraIntent.putExtra("isAlbum", isAlbum);
                        // The three values travel as string extras under their own names.
                        startActivityForCallback(context, cameraIntent, 60038);
                    }
                });
            }
        });
        // Returned before onGrant can run, so it does not report whether permission was granted.
        return MessageManager.getInstance(context).buildMessageReturn(1, null, null);
    }
}
