/*
 * Handles control requests chosen by content.moduleName. Only "exit_open" is acted on, by handing
 * the message to a Message50114 named after it; any other value returns code -1.
 */
package com.jalvirex.account.v4.android.message.handler;

import android.content.Context;

import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.MessageManager;

import org.json.JSONObject;

/**
 * 控制方法
 */
public class Message50101 extends BaseMessageHandler
{
    @Override
    public String handlerMessageSync(Context context, AppMessage appMessage)
    {
        JSONObject content = appMessage.getContent();
        String method = content.optString("moduleName");
        if ("exit_open".equals(method))
        {
            // 退出开户，交由50114关闭页面
            Message50114 message50114 = new Message50114(method);
            // Goes through handlerMessage, so the delegate closes the activity only when the
            // message's target module is empty or equals "exit_open". Its result, which may be
            // null, becomes this handler's result.
            return message50114.handlerMessage(context, appMessage);
        }

        return MessageManager.getInstance(context).buildMessageReturn(-1, null, null);
    }

    @Override
    protected boolean isSyncCallBack()
    {
        return true;
    }
}
