/*
 * Sends an SMS to the number in the message, either automatically through SendSmsHelper or by
 * opening the system SMS screen on the current activity. Results of automatic sending arrive later
 * through a listener. Each one is built as a JSON result and pushed to the message's web view as
 * message 50227, or, when there is no web view, to the message's native callback. The synchronous
 * return only confirms that the request was accepted.
 */
package com.android.jalvirex.framework.message.handler;

import android.content.Context;
import android.text.TextUtils;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.IMessageHandler;
import com.android.thinkive.framework.message.MessageManager;
import com.jalvirex.framework.support.message.TkSendH5MsgHelper;
import com.jalvirex.framework.support.sim.OnSendStateListener;
import com.jalvirex.framework.support.sim.SendSmsHelper;

import org.json.JSONObject;

public class Message50221 implements IMessageHandler {
	/**
	 * Set on each call; the listener reads the web view through this field but takes the native
	 * callback from the captured parameter.
	 */
	private AppMessage mAppMessage;

	@Override
	public String handlerMessage(final Context context, final AppMessage appMessage) {
		mAppMessage = appMessage;
		JSONObject jsonObject = appMessage.getContent();
		final String telNo = jsonObject.optString("telNo");
		final String content = jsonObject.optString("content");
		// Used only by the SMS-screen path, where it is passed on to the helper unchanged.
		final String paramExt = jsonObject.optString("paramExt");
		String sendType = jsonObject.optString("sendType");
		// An empty sendType defaults to "1", so the SMS screen is opened unless automatic sending
		// is asked for explicitly.
		if (TextUtils.isEmpty(sendType)){
			//默认打开短信发送界面发送
			sendType = "1";
		}
		// Same error code as the call handler (-5022001), returned before anything is sent or
		// opened.
		if (TextUtils.isEmpty(telNo)) {
			return MessageManager.getInstance().buildMessageReturn(
					-5022001, "电话号码不能为空", null);
		}

		if ("0".equals(sendType)){
			//自动发送
			SendSmsHelper.getInstance().autoSendSMSForGetPermission(telNo, content, new OnSendStateListener() {
				@Override
				public void onSucceed() {
					JSONObject result = MessageManager.getInstance().buildMessageReturnJsonObj(0, "发送成功", null);
					// The web view takes precedence; the callback is used only without one, and if
					// both are absent the result is dropped.
					if (mAppMessage.getWebView() != null) {
						TkSendH5MsgHelper.getInstance().sendTo(mAppMessage.getWebView(),50227, result);
					} else {
						if (appMessage.getCallBack() != null) {
							appMessage.getCallBack().callback(result.toString());
						}
					}
				}

				@Override
				public void onFailed() {
					JSONObject result = MessageManager.getInstance().buildMessageReturnJsonObj(-5022104, "发送失败", null);
					if (mAppMessage.getWebView() != null) {
						TkSendH5MsgHelper.getInstance().sendTo(mAppMessage.getWebView(),50227, result);
					} else {
						if (appMessage.getCallBack() != null) {
							appMessage.getCallBack().callback(result.toString());
						}
					}
				}

				@Override
				public void onNorPermiss() {
					JSONObject result = MessageManager.getInstance().buildMessageReturnJsonObj(-5022102, "没有短信发送权限", null);
					if (mAppMessage.getWebView() != null) {
						TkSendH5MsgHelper.getInstance().sendTo(mAppMessage.getWebView(),50227, result);
					} else {
						if (appMessage.getCallBack() != null) {
							appMessage.getCallBack().callback(result.toString());
						}
					}
				}

				@Override
				public void onComplete() {

				}
			});
		}else if ("1".equals(sendType)){
			//打开短信发送界面
			SendSmsHelper.getInstance().systemSendSMSForResult(JalvirexInitializer.getInstance().getCurActivity(),telNo,content,paramExt);
		}


		// Code 1 is returned for any sendType past the number check, including unrecognised
		// values.
		return MessageManager.getInstance().buildMessageReturn(
				1, null, null);
	}
}
