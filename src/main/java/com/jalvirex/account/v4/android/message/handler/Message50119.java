/*
 * Applies status bar colour and text style requests to the OpenWebFragment given at construction.
 * Both values are read from the content and handed to the fragment's status bar listener on the
 * framework handler. The handler returns null, which the sync callback then receives.
 */
package com.jalvirex.account.v4.android.message.handler;

import android.content.Context;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.message.AppMessage;
import com.jalvirex.account.v4.android.ui.OpenWebFragment;

import org.json.JSONObject;

/**
 * 改变手机状态栏显示样式,灰色显示还是白色显示
 */
public class Message50119 extends BaseMessageHandler
{
    private OpenWebFragment webFragment;

    public Message50119(OpenWebFragment webFragment)
    {
        this.webFragment = webFragment;
    }

    @Override
    public String handlerMessageSync(Context context, AppMessage appMessage)
    {
        JSONObject content = appMessage.getContent();
        final String color = content.optString("color");
        // org.json optString returns an empty string for a missing key, so an absent colour is
        // still posted, as an empty value.
        if (color != null)
        {
            JalvirexInitializer.getInstance().getHandler().post(new Runnable()
            {
                @Override
                public void run()
                {
                    // The listener is looked up when the task runs, so a listener removed before
                    // then is simply skipped.
                    if (webFragment.getStatusBarListener() != null)
                    {
                        webFragment.getStatusBarListener().onStatusColor(color);
                    }
                }
            });
        }
        final String style = content.optString("style");
        if (style != null)
        {
            JalvirexInitializer.getInstance().getHandler().post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (webFragment.getStatusBarListener() != null)
                    {
                        // Only "1" selects the style passed as true; any other value passes false.
                        webFragment.getStatusBarListener().onStatusStyle("1".equals(style));
                    }
                }
            });
        }

        return null;
    }

    @Override
    protected boolean isSyncCallBack()
    {
        return true;
    }
}
