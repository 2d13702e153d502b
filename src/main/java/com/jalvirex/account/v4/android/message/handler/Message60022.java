/*
 * Opens TKPureSignatureActivity with the showInfo text from the H5 message and registers callback
 * code 60061 for its result. Success code 1 is returned at once, before the signature screen
 * finishes.
 */
package com.jalvirex.account.v4.android.message.handler;

import android.content.Context;
import android.content.Intent;

import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.MessageManager;
import com.jalvirex.account.v4.mobile.account.activitys.TKPureSignatureActivity;

import org.json.JSONObject;

/**
 * 跳转到纯手绘界面
 */
public class Message60022 extends BaseMessageHandler {



    @Override
    public String handlerMessageSync(Context context, AppMessage appMessage) {
        JSONObject paramJsonObject = appMessage.getContent();
        // optString yields "" when showInfo is absent, so the extra is always a non-null string.
        String showInfo = paramJsonObject.optString("showInfo");
        Intent intent = new Intent();
        intent.putExtra("showInfo",showInfo);
        intent.setClass(context,TKPureSignatureActivity.class);
        startActivityForCallback(context,intent,60061);

        return MessageManager.getInstance(context).buildMessageReturn(1, null, null);
    }


}
