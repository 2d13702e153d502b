/*
 * Passes the whole message content to TKOpenPluginManager._notifyAction and then answers code 1
 * with null info and null custom data, whatever the notification did.
 */
package com.jalvirex.account.v4.android.message.handler;

import android.content.Context;

import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.MessageManager;
import com.jalvirex.fxc.open.base.common.TKOpenPluginManager;

import org.json.JSONArray;

/**
 *  
 *   通知客户端事件 以消息方式
 */
public class Message60099 extends BaseMessageHandler {
	
	@Override
	public String handlerMessageSync(Context context, final AppMessage appMessage) {
		TKOpenPluginManager._notifyAction(context, appMessage.getContent());
		JSONArray messageCustom = null;
		MessageManager messageManager = MessageManager.getInstance(context);
		return messageManager.buildMessageReturn(1, null, messageCustom);
	}

}
