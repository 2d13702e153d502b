/*
 * Copies the copyText value from the H5 message to the system clipboard and confirms with a tip.
 * Empty or missing text is rejected with -60018 before the clipboard is touched, and otherwise
 * success code 1 is returned in the same call.
 */
package com.jalvirex.account.v4.android.message.handler;

import android.content.Context;
import android.text.TextUtils;

import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.MessageManager;
import com.jalvirex.fxc.open.base.common.Common;

import org.json.JSONObject;

public class Message60018 extends BaseMessageHandler {
        /**
         * 复制内容到剪切板
         */
    @Override
    public String handlerMessageSync(Context context, AppMessage appMessage) {
        JSONObject paramJsonObject = appMessage.getContent();
        String copyText = paramJsonObject.optString("copyText");    //要复制的文本
        if (TextUtils.isEmpty(copyText)) {
            Common.tips(context, "复制的文本内容不能为空！");
            return MessageManager.getInstance(context).buildMessageReturn(-60018, "复制的文本内容不能为空！", null);
        }

        // This is the android.content ClipboardManager obtained from the clipboard system service,
        // written with plain text.
        android.content.ClipboardManager cm = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setText(copyText);

        Common.tips(context,"内容已复制到剪贴板");
        return MessageManager.getInstance(context).buildMessageReturn(1, null, null);
    }

    /**
     * Returns true to the base handler for this message; everything is done inside
     * handlerMessageSync, with no later callback.
     */
    @Override
    protected boolean isSyncCallBack() {
        return true;
    }

}
