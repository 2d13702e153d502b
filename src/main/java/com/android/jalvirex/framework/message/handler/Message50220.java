/*
 * Places a phone call to the number in the message, either by opening the system dialer or by
 * calling directly. It reads the number and call type from the message JSON and returns an error
 * at once when the number is empty. Otherwise it starts the matching activity and returns success
 * straight away. For a direct call without permission, the call only happens later, inside the
 * permission-granted callback, and that callback shares the intent field with the direct path.
 */
package com.android.jalvirex.framework.message.handler;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.IMessageHandler;
import com.android.thinkive.framework.message.MessageManager;
import com.jalvirex.framework.support.grand.IPermissionCallback;
import com.jalvirex.framework.support.grand.TKPermission;

import java.util.List;

import org.json.JSONObject;

public class Message50220 implements IMessageHandler {
	/**
	 * Written by both the direct-call branch and the asynchronous onGrant callback, so it holds
	 * whichever intent was built last.
	 */
	Intent intent = null;
	@Override
	public String handlerMessage(final Context context, AppMessage msg) {

		JSONObject jsonObject = msg.getContent();
		String telNo = jsonObject.optString("telNo");
		String callType = jsonObject.optString("callType");
		// A missing or empty callType becomes "0", so a request carrying only telNo opens the
		// dialer.
		if (TextUtils.isEmpty(callType)){
			callType = "0";
		}
		// optString yields "" for an absent key, so a missing and an empty telNo both return code
		// -5022001 before any intent is built.
		if (TextUtils.isEmpty(telNo)) {
			return MessageManager.getInstance().buildMessageReturn(
					-5022001, "电话号码不能为空", null);
		}
		// For example, telNo "12345" becomes the URI "tel:12345".
		final Uri uri = Uri.parse("tel:" + telNo);

		if ("0".equals(callType)) {
			// 打开拨号界面，不需要拨号权限
			intent = new Intent(Intent.ACTION_DIAL, uri);
			// Android needs NEW_TASK when starting an activity from a Context that may not be an
			// Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} else if ("1".equals(callType)) {
			// The permission check and the permission request use the framework's current
			// activity, not the passed context.
			Activity activity = JalvirexInitializer.getInstance().getCurActivity();
			if (TKPermission.isGranted(Manifest.permission.CALL_PHONE,activity)){
				intent = new Intent(Intent.ACTION_CALL, uri);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}else {
				// The call is placed only in onGrant; denial or rationale does nothing, and the
				// caller gets no further signal either way.
				TKPermission.with(activity).permissions(new String[]{Manifest.permission.CALL_PHONE})
						.request(new IPermissionCallback() {
							@Override
							public void onGrant() {
								intent = new Intent(Intent.ACTION_CALL, uri);
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								context.startActivity(intent);
							}

							@Override
							public void onDenied(List<String> deniedList) {

							}

							@Override
							public void needShowRationale(List<String> rationaleList) {

							}
						});
			}
		}


		// Code 1 is returned for every path past the empty-number check, including unknown
		// callType values and permission requests still pending.
		return MessageManager.getInstance().buildMessageReturn(
				1, null, null);
	}

}
