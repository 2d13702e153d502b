/*
 * Scheduler task that posts a request with function number 15000018 to the given url and hands the
 * JSON reply or error to a listener on the main thread. Headers are passed on as given. Caller
 * params are merged over the function number, so a "funcNo" among them replaces it. A callback
 * that arrives on a worker thread is reposted through a main-looper Handler; one already on the
 * main thread is called directly.
 */
package com.jalvirex.fxc.tchatrecord.request;

import android.os.Handler;
import android.os.Looper;

import com.android.jalvirex.framework.compatible.CallBack;
import com.android.jalvirex.framework.compatible.MessageAction;
import com.android.jalvirex.framework.network.NetWorkService;
import com.android.jalvirex.framework.network.ResponseListener;
import com.android.jalvirex.framework.network.http.HttpRequestBean;

import java.util.HashMap;

import org.json.JSONObject;

public class ApplyVideoRequest implements CallBack.SchedulerCallBack{
    private HashMap<String, String> requestHeaders;
    private HashMap<String, String> requestParams;
    private ResponseListener<JSONObject> listener;
    private String url;
    /**
     * Bound to the main looper so reposted callbacks run on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public ApplyVideoRequest(String url, HashMap<String, String> headers,
                             HashMap<String, String> params,
                             ResponseListener<JSONObject> listener){
        this.listener = listener;
        this.url = url;
        requestHeaders = headers;
        requestParams = params;
    }

    @Override
    public void handler(MessageAction messageAction) {
        HttpRequestBean requestBean = new HttpRequestBean();
        requestBean.setUrlAddress(url);
        // Timeout in milliseconds, so 15 seconds.
        requestBean.setTimeOut(15000);
        if(requestHeaders != null)requestBean.setHeader(requestHeaders);
        HashMap<String, String> map = new HashMap<>();
        map.put("funcNo","15000018");
        // Added after funcNo so caller params override it.
        if(requestParams != null)map.putAll(requestParams);
        requestBean.setParam(map);
        NetWorkService.getInstance().request(requestBean, new ResponseListener<JSONObject>() {
            @Override
            public void onErrorResponse(final Exception e) {
                // Calling directly when already on the main thread avoids a needless extra hop
                // through the message queue.
                if(Thread.currentThread() == Looper.getMainLooper().getThread()){
                    listener.onErrorResponse(e);
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onErrorResponse(e);
                        }
                    });
                }
            }

            @Override
            public void onResponse(final JSONObject response) {
                if(Thread.currentThread() == Looper.getMainLooper().getThread()){
                    listener.onResponse(response);
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onResponse(response);
                        }
                    });
                }
            }
        });
    }
}
