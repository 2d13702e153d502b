/*
 * Scheduler task that sends one face-detection call through NetWorkRequestCompat. The constructor
 * takes the target url from the parameter map and removes its "url" key, so only request fields
 * are sent. The caller's map is changed in place.
 */
package com.jalvirex.fxc.tchatrecord.request;

import com.android.jalvirex.framework.compatible.CallBack;
import com.android.jalvirex.framework.compatible.MessageAction;
import com.android.jalvirex.framework.network.ResponseListener;
import com.jalvirex.fxc.open.base.tools.NetWorkRequestCompat;

import java.util.HashMap;

import org.json.JSONObject;

public class FaceDetectRequest implements CallBack.SchedulerCallBack {
    private HashMap<String, String> mParameter;
    private String url;
    private HashMap<String, String> requestHeaders;
    private ResponseListener<JSONObject> listener;

    public FaceDetectRequest(HashMap<String, String> parameter,
                             HashMap<String, String> headers,
                             ResponseListener<JSONObject> listener) {
        this.mParameter = parameter;
        this.listener = listener;
        url = parameter.get("url");
        requestHeaders = headers;
        // Without this removal the url would also travel as a form parameter.
        mParameter.remove("url");
    }

    @Override
    public void handler(MessageAction messageAction) {
        NetWorkRequestCompat.request(url, mParameter, requestHeaders, listener);
    }

    /**
     * Writes into the same map that handler() sends, so it only takes effect if called before the
     * scheduler runs the task.
     */
    public void setParameter(String key, String value) {
        mParameter.put(key, value);
    }
}
