/*
 * Sends one witness-step record when the framework scheduler calls handler. The URL travels inside
 * the parameter map under "url". It is taken out and function number 501303 is added, then the
 * rest goes to NetWorkRequestCompat with the caller's listener.
 */
package com.jalvirex.fxc.anychat.requests;

import com.android.jalvirex.framework.compatible.CallBack;
import com.android.jalvirex.framework.compatible.MessageAction;
import com.android.jalvirex.framework.network.ResponseListener;
import com.jalvirex.fxc.open.base.tools.NetWorkRequestCompat;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 用于记录视频见证步骤，一个步骤记录一次时间。
 */
public class RecordStepRequest implements CallBack.SchedulerCallBack {
	
	private HashMap<String, String> mParameter;
	private ResponseListener<JSONObject> listener;
	
	/**
	 * 
	 * @param parameter 参数，其中"url"为请求地址
	 * @param listener 请求结果回调
	 */
	public RecordStepRequest(HashMap<String, String> parameter,
			ResponseListener<JSONObject> listener) {
		// The map is kept by reference, so handler's changes are visible to the caller.
		mParameter = parameter;
		this.listener = listener;
	}

	@Override
	public void handler(MessageAction msgAction) {
		String url = mParameter.get("url");
		// Removing the key keeps the URL out of the sent parameters; a second handler call would
		// read a null url.
		mParameter.remove("url");
		mParameter.put("funcNo", "501303");
		
		NetWorkRequestCompat.request(url, mParameter, listener);
	}

}
