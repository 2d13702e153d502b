/*
 * Scheduler task that posts a request with funcNo 15000018 to the given url and hands the JSON
 * reply to the listener, wrapped in NetWorkRequestCompat.MainThreadResponseListener. The
 * constructor only stores its arguments; the request is built and sent when the scheduler calls
 * handler.
 */
package com.jalvirex.fxc.tchatliveness.request;

import com.android.jalvirex.framework.compatible.CallBack;
import com.android.jalvirex.framework.compatible.MessageAction;
import com.android.jalvirex.framework.network.NetWorkService;
import com.android.jalvirex.framework.network.ResponseListener;
import com.android.jalvirex.framework.network.http.HttpRequestBean;
import com.jalvirex.fxc.open.base.tools.NetWorkRequestCompat;

import java.util.HashMap;

import org.json.JSONObject;

public class ApplyVideoRequest implements CallBack.SchedulerCallBack {

    private ResponseListener<JSONObject> listener;
    private String url;
    private HashMap<String, String> requestHeaders;
    private HashMap<String, String> requestParams;

    public ApplyVideoRequest(String url, HashMap<String, String> requestHeaders, HashMap<String, String> requestParams, ResponseListener<JSONObject> listener) {
        this.listener = listener;
        this.url = url;
        this.requestHeaders = requestHeaders;
        this.requestParams = requestParams;
    }

    @Override
    public void handler(MessageAction messageAction) {
        HttpRequestBean requestBean = new HttpRequestBean();
        requestBean.setUrlAddress(this.url);
        requestBean.setTimeOut(15000);

        HashMap<String, String> parameter = new HashMap<>();
        parameter.put("funcNo", "15000018");
        // Caller params are merged after funcNo, so a funcNo among them replaces the fixed one.
        if (requestParams != null) {
            parameter.putAll(requestParams);
        }
        requestBean.setParam(parameter);

        // Headers are set on the bean only when a map is given.
        if (requestHeaders != null) {
            requestBean.setHeader(requestHeaders);
        }

        NetWorkService.getInstance().request(requestBean, new NetWorkRequestCompat.MainThreadResponseListener<>(listener));
    }
}
