/*
 * Passes the content's url to NewUpgradeManager so it can check for an app upgrade.
 */
package com.android.thinkive.framework.message.handler;

import android.content.Context;
import android.text.TextUtils;

import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.IMessageHandler;
import com.android.thinkive.framework.message.MessageManager;
import com.jalvirex.framework.support.upgrade.NewUpgradeManager;

import org.json.JSONObject;

/**
 * 更新APP消息处理器
 */
public class Message50203 implements IMessageHandler {

	@Override
	public String handlerMessage(Context context, AppMessage message) {
		JSONObject content = message.getContent();
		String url =  content.optString("url");
		// An empty or missing url skips the check, and code 1 is returned either way, so the
		// caller cannot tell which case happened.
		if (!TextUtils.isEmpty(url)) {
			NewUpgradeManager.getInstance().checkUpgradeInfo(url);
		}
		return MessageManager.getInstance().buildMessageReturn(1, null, null);
	}

}
