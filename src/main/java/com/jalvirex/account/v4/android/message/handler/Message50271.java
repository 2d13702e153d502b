/*
 * Handles a message by reading display options from its content, asking for storage and camera
 * permissions, and, once they are granted, launching the QRMainActivity class with those options
 * as extras. The launch is posted to the initializer's handler rather than run inside the
 * permission callback. Whatever that activity returns through the listener is tagged with function
 * number 50272 and sent back asynchronously. The synchronous reply is built straight away with
 * code 1, before any permission or activity result exists.
 */
package com.jalvirex.account.v4.android.message.handler;

import android.Manifest;
import android.content.Context;
import android.content.Intent;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.MessageManager;
import com.android.thinkive.framework.message.TkCallbackManager;
import com.jalvirex.fxc.open.base.tools.AbsPermissionCallback;
import com.jalvirex.fxc.open.base.tools.PermissionTools;
import com.jalvirex.fxc.open.base.tools.ResourceUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 二维码标识
 */
public class Message50271 extends BaseMessageHandler {
    @Override
    public String handlerMessageSync(final Context context, AppMessage appMessage) {
        JSONObject jsonObject = appMessage.getContent();
        // optString yields an empty string for an absent key, so missing options travel as empty
        // extras rather than null.
        final String moduleName = jsonObject.optString("moduleName");
        final String title = jsonObject.optString("title");
        final String titleColor = jsonObject.optString("titleColor");
        final String statusColor = jsonObject.optString("statusColor");
        final String paramExt = jsonObject.optString("paramExt");
        String[] permissions = new String[]{
            	Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA,
        };
        // The callback is built with a string looked up by resource key; only onGrant is
        // overridden here, so nothing is launched unless permission is granted.
        PermissionTools.showPermissionDescription(context, permissions, new AbsPermissionCallback(context,
        		ResourceUtil.getString(context, "TK_PERMISSION_DENIED_50271")) {
            @Override
            public void onGrant() {
                JalvirexInitializer.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent();
                        intent.setClassName(context, "com.jalvirex.qrcode.QRMainActivity");
                        intent.putExtra("moduleName", moduleName);
                        intent.putExtra("title", title);
                        intent.putExtra("titleColor", titleColor);
                        intent.putExtra("statusColor", statusColor);
                        intent.putExtra("paramExt", paramExt);
                        // The listener receives the launched activity's result object once that
                        // activity reports back through the callback manager.
                        startActivityForCallback(context, intent, new TkCallbackManager.OnCallbackListener() {
                            @Override
                            public void onCallback(Object o, Map map) {
                                try {
                                    ((JSONObject) o).put("funcNo", 50272);
                                    returnMessageResultAsync((JSONObject) o);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                });
            }
        });
        // Code 1 is returned at once, regardless of whether permission is later granted.
        return MessageManager.getInstance(context).buildMessageReturn(1, null, null);
    }
}
