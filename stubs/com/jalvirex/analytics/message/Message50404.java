/* Stand-in for message 50404 of the maker's statistics SDK (not served by Maven Central): the page's
 * statistics message goes to the TkStatisticAgent stand-in's log and is answered as handled. */
package com.jalvirex.analytics.message;

import android.content.Context;

import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.IMessageHandler;
import com.android.thinkive.framework.message.MessageManager;
import com.jalvirex.analytics.TkStatisticAgent;

public class Message50404 implements IMessageHandler {
    @Override
    public String handlerMessage(Context context, AppMessage appMessage) {
        TkStatisticAgent.onEvent("50404", appMessage.getContent().optString("eventId"), null, null);
        return MessageManager.getInstance(context).buildMessageReturn(1, null, null);
    }
}
