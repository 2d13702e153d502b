/*
 * Reports whether the app named by the content's scheme is installed, as a one-element array
 * holding {"isInstall": "1"} or {"isInstall": "0"}.
 */
package com.android.thinkive.framework.message.handler;

import android.content.Context;
import android.text.TextUtils;

import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.IMessageHandler;
import com.android.thinkive.framework.message.MessageManager;
import com.android.jalvirex.framework.util.AppUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 判断APP是否安装消息处理器。
 */
public class Message50200 implements IMessageHandler {

	@Override
	public String handlerMessage(Context context, AppMessage message) {
		JSONObject content = message.getContent();
		String scheme = content.optString("scheme");
		if (TextUtils.isEmpty(scheme)) {
			// An empty or missing scheme fails with -5020001 before any lookup is made.
			return MessageManager.getInstance().buildMessageReturn(-5020001, "APP标志不能为空", null);
		}
		JSONArray data = new JSONArray();
		JSONObject item = new JSONObject();
		try {
			if (AppUtil.isAppExist(context, scheme)) {
				item.put("isInstall", "1");
			} else {
				item.put("isInstall", "0");
			}
			data.put(item);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return MessageManager.getInstance().buildMessageReturn(1, null, data);
	}
}
