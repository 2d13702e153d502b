/*
 * Copies the message's copyText field to the system clipboard. It shows a short toast both for the
 * empty-input error and on success, and returns a result code built by the message manager.
 */
package com.android.jalvirex.framework.message.handler;

import android.app.Service;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.IMessageHandler;
import com.android.thinkive.framework.message.MessageManager;

import org.json.JSONObject;

/**
 * 50130
 * 将传递进来的文字复制到粘贴板
 *
 */
public class Message50130 implements IMessageHandler {

    @Override
    public String handlerMessage(Context mContext, AppMessage paramAppMessage) {
        JSONObject contentJson = paramAppMessage.getContent();
        String copyText = contentJson.optString("copyText");
        // Empty or missing text shows a toast and returns error code -5013001 without touching the
        // clipboard.
        if(TextUtils.isEmpty(copyText)){
            Toast.makeText(mContext, "复制的文本内容不能为空！", Toast.LENGTH_SHORT).show();
            return MessageManager.getInstance(mContext).buildMessageReturn(-5013001, "复制的文本内容不能为空！", null);
        }

        // If no clipboard manager is obtained, the copy below is skipped, yet the success toast
        // and code 1 still follow.
        ClipboardManager cm = (ClipboardManager) mContext.getSystemService(Service.CLIPBOARD_SERVICE);
        // 创建普通字符型ClipData
        ClipData mClipData = ClipData.newPlainText("", copyText);
        // 将ClipData内容放到系统剪贴板里。
        if (cm != null) {
            cm.setPrimaryClip(mClipData);
        }
        Toast.makeText(mContext, "内容已复制到剪贴板", Toast.LENGTH_SHORT).show();
        return MessageManager.getInstance(mContext).buildMessageReturn(1, null, null);
    }
}
