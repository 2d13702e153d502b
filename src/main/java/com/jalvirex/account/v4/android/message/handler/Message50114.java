/*
 * Closes the hosting activity on request, optionally only when the message targets this handler's
 * module name. The context passed in must be an Activity because of the casts.
 */
package com.jalvirex.account.v4.android.message.handler;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.MessageManager;

/**
 * 关闭开户页面
 */
public class Message50114 extends BaseMessageHandler
{
    /**
     * Stays null when the no-argument constructor is used.
     */
    private String mModuleName;

    public Message50114()
    {

    }

    public Message50114(String moduleName)
    {
        mModuleName = moduleName;
    }

    @Override
    public String handlerMessageSync(Context context, AppMessage appMessage)
    {
        // Without a target module the activity always closes; with one, it closes only when the
        // target equals mModuleName.
        if (!TextUtils.isEmpty(appMessage.getTargetModule()))
        {
            if (appMessage.getTargetModule().equals(mModuleName))
            {
                ((Activity) context).finish();
            }
            else
            {
                // A null result for a mismatched target, which the sync callback then receives as
                // null.
                return null;
            }
        }
        else
        {
            ((Activity) context).finish();
        }

        return MessageManager.getInstance(context).buildMessageReturn(1, null, null);
    }

    @Override
    protected boolean isSyncCallBack()
    {
        return true;
    }
}
