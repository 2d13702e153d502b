package com.jalvirex.account.v4.android.message.handler;

import android.content.Context;

import com.android.thinkive.framework.message.AppMessage;
import com.jalvirex.fxc.open.base.common.TKOpenPluginManager;

/**
 * Message 60002 of the account-opening page. The app does no native work for this number,
 * so the message goes on to the handlers the host registered with TKOpenPluginManager; with none
 * of them answering, the bus replies with its "no handler" error.
 */
public class Message60002 extends BaseMessageHandler {
    @Override
    String handlerMessageSync(Context context, AppMessage appMessage) {
        return TKOpenPluginManager.onHandlerMessage(context, appMessage, null);
    }
}
