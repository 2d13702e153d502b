/*
 * Passes a Volley JSON success response on to the framework listener, skipping requests that
 * NetWorkService marks as cancelled and logging timing and error fields to analytics first.
 */
package com.android.jalvirex.framework.network.http;

import com.android.jalvirex.framework.network.NetWorkService;
import com.android.jalvirex.framework.network.RequestBean;
import com.android.jalvirex.framework.network.ResponseListener;
import com.android.jalvirex.framework.util.AnalyticsUtil;
import com.android.volley.Response;

import org.json.JSONObject;

public class JsonResponseListener implements Response.Listener<JSONObject>{
	private RequestBean requestBean;
	private ResponseListener<JSONObject> mResponseListener;
	
	public JsonResponseListener(RequestBean requestBean, ResponseListener<JSONObject> mResponseListener){
		this.requestBean = requestBean;
		this.mResponseListener = mResponseListener;
	}
	
	@Override
	public void onResponse(JSONObject obj) {
		// Without a request bean there is no sequence to check, so the listener is called
		// directly.
		if(null == requestBean) {
			if(null != mResponseListener){
				mResponseListener.onResponse(obj);
			}
			return;
		}
		
		if(!NetWorkService.getInstance().isCancelRequest(requestBean.getSequence())){
			try{
				// Missing fields default to "0", or to empty for errorInfo.
				AnalyticsUtil.collectNetworkException(requestBean, obj.optString("excute_time","0"), obj.optString("errorNo","0"), obj.optString("errorInfo",""));
				if(null != mResponseListener){
					this.mResponseListener.onResponse(obj);
				}
			}catch(Throwable tr){
				tr.printStackTrace();
			}
		}
		// This runs even for cancelled requests, so the cancel flag for this sequence is cleared
		// in every case.
		NetWorkService.getInstance().removeCancelRequestFlow(requestBean.getSequence());
	}

}
