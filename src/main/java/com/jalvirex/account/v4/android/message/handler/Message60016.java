/*
 * Opens the bank card scanner screen once storage and camera permissions are granted, passing the
 * module name and three display options taken from the H5 message. The module comes from the
 * constructor when given, otherwise from the message's target module. The outcome is delivered
 * through startActivityForCallback under code 60052, while the synchronous return is always
 * success code 1.
 */
package com.jalvirex.account.v4.android.message.handler;

import android.Manifest;
import android.content.Context;
import android.content.Intent;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.MessageManager;
import com.jalvirex.fxc.open.base.tools.AbsPermissionCallback;
import com.jalvirex.fxc.open.base.tools.PermissionTools;
import com.jalvirex.fxc.open.base.tools.ResourceUtil;

import org.json.JSONObject;

/**
 * 打开银行卡扫描界面
 * 参数：isAlbum、isTake、mainColor
 */
public class Message60016 extends BaseMessageHandler {

    /**
     * Set only by the one-argument constructor; null means the message's own target module is
     * used.
     */
    private String mModuleName;

    public Message60016(String moduleName) {
        this.mModuleName = moduleName;
    }

    public Message60016() {
    }

    @Override
    public String handlerMessageSync(final Context context, AppMessage appMessage) {
        final JSONObject paramJsonObject = appMessage.getContent();

        // Falls back to this message's target module when no module name was set by the constructor.
        final String moduleName = mModuleName != null ? mModuleName : appMessage.getTargetModule();
        // isAlbum and isTake default to the string "0" when absent; mainColor becomes "" through
        // optString.
        final String isAlbum = paramJsonObject.optString("isAlbum", "0");
        final String isTake = paramJsonObject.optString("isTake", "0");
        final String mainColor = paramJsonObject.optString("mainColor");

        String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
        PermissionTools.showPermissionDescription(context, permissions, new AbsPermissionCallback(context, ResourceUtil.getString(context, "TK_PERMISSION_DENIED_60016")) {

            @Override
            public void onGrant() {
                JalvirexInitializer.getInstance().getHandler().post(new Runnable() {

                    @Override
                    public void run() {
                        Intent intent = new Intent();
                        // The activity is named by a string rather than a class reference, so it
                        // resolves only when the intent is launched.
                        intent.setClassName(context, "com.jalvirex.mobile.account.idscaner.activity.TKBankScannerMainActivity");
                        intent.putExtra("moduleName", moduleName);
                        intent.putExtra("isAlbum", isAlbum);
                        intent.putExtra("isTake", isTake);
                        intent.putExtra("mainColor", mainColor);
                        startActivityForCallback(context, intent, 60052);
                    }
                });
            }
        });
        return MessageManager.getInstance(context).buildMessageReturn(1, null, null);
    }
}
