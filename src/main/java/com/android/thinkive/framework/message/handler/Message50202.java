/*
 * Launches the app named by the content's scheme through AppUtil.startApp.
 */
package com.android.thinkive.framework.message.handler;

import android.content.Context;
import android.text.TextUtils;

import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.IMessageHandler;
import com.android.thinkive.framework.message.MessageManager;
import com.android.jalvirex.framework.util.AppUtil;

import org.json.JSONObject;

/**
 * 启动APP应用消息处理器。
 */
public class Message50202 implements IMessageHandler {

	@Override
	public String handlerMessage(Context context, AppMessage message) {
		JSONObject content = message.getContent();
		String scheme = content.optString("scheme");
		if (TextUtils.isEmpty(scheme)) {
			return MessageManager.getInstance().buildMessageReturn(-5020201, "APP标志不能为空", null);
		}
		// The launch result is not checked: code 1 comes back whenever a scheme is present, and
		// -5020201 only when it is empty.
		AppUtil.startApp(context, scheme);
		return MessageManager.getInstance().buildMessageReturn(1, null, null);
	}

}
