/*
 * Returns the active SIM phone number reported by DeviceUtil, as a one-element JSON array holding
 * {"phone": number}, with code 1.
 */
package com.android.jalvirex.framework.message.handler;

import android.content.Context;

import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.IMessageHandler;
import com.android.thinkive.framework.message.MessageManager;
import com.android.jalvirex.framework.util.DeviceUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取当前SIM卡手机号
 */
public class Message50224 implements IMessageHandler {
	@Override
	public String handlerMessage(Context context, AppMessage appMessage) {
		JSONArray jsonArray = new JSONArray();
		JSONObject jsonObject = new JSONObject();

		try {
			// If the put throws, the array is returned empty but still with code 1.
			jsonObject.put("phone", DeviceUtil.getActivePhoneNumber()); //获取手机号
			jsonArray.put(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return MessageManager.getInstance().buildMessageReturn(
				1, null, jsonArray);
	}
}
