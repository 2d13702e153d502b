package com.jalvirex.account.v4.android.message.handler;

import android.content.Context;
import android.text.TextUtils;

import com.android.jalvirex.framework.config.ConfigManager;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.MessageManager;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *  
 *   拉起微信小程序
 *
 */
public class Message60076 extends BaseMessageHandler {
	private IWXAPI api;
	@Override
	public String handlerMessageSync(Context context, AppMessage appMessage) {
		JSONObject jsonObject = appMessage.getContent();
		JSONArray messageCustom = null;
		String userNameID = jsonObject.optString("userName");//小程序原始ID
		String originPath = jsonObject.optString("path");//小程序页面路径
		String miniprogramType = jsonObject.optString("miniprogramType", "0");//小程序版本
		String extData = jsonObject.optString("extData");//拓展信息
		String appID = jsonObject.optString("appId");//微信appid
		// The appId in the message wins; the WeiXinAppID system config is only the fallback.
		if (TextUtils.isEmpty(appID)) {
			appID = ConfigManager.getInstance(context).getSystemConfigValue("WeiXinAppID");
		}
		if (TextUtils.isEmpty(appID)) {
			// Each check returns its own error code: -6007601 no appId, -6007602 no userName,
			// -6007603 WeChat not installed, -6007604 a miniprogramType that is not a number.
			return MessageManager.getInstance(context).buildMessageReturn(-6007601, "appId不能为空", messageCustom);
		}
		if (TextUtils.isEmpty(userNameID)) {
			return MessageManager.getInstance(context).buildMessageReturn(-6007602, "userName不能为空", messageCustom);
		}
		api = WXAPIFactory.createWXAPI(context, appID, false);
		if (!api.isWXAppInstalled()) {
			return MessageManager.getInstance(context).buildMessageReturn(-6007603, "未安装微信客户端", messageCustom);
		}
		WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
		req.userName = userNameID;// 填小程序原始id
		req.path = originPath;//拉起小程序页面的可带参路径，不填默认拉起小程序首页
		// An empty or non-numeric miniprogramType is refused with an error code; the default "0"
		// parses to 0.
		try {
			req.miniprogramType = Integer.parseInt(miniprogramType);// 可选打开 开发版，体验版和正式版
		} catch (NumberFormatException e) {
			return MessageManager.getInstance(context).buildMessageReturn(-6007604, "miniprogramType格式错误", messageCustom);
		}
		req.extData = extData;//打开小程序时传递的信息
		api.sendReq(req);
		MessageManager messageManager = MessageManager.getInstance(context);
		// Success means only that the request was handed to WeChat, not that the mini program
		// opened.
		return messageManager.buildMessageReturn(1, null, messageCustom);
	}
}
