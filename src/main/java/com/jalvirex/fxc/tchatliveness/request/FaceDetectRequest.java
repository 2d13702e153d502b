/*
 * Scheduler task that sends one face-detection request; the target url travels inside the
 * parameter map under key "url" and is split off in the constructor.
 */
package com.jalvirex.fxc.tchatliveness.request;

import com.android.jalvirex.framework.compatible.CallBack;
import com.android.jalvirex.framework.compatible.MessageAction;
import com.android.jalvirex.framework.network.ResponseListener;
import com.jalvirex.fxc.open.base.tools.NetWorkRequestCompat;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 人脸识别请求
 */
public class FaceDetectRequest implements CallBack.SchedulerCallBack {

    private ResponseListener<JSONObject> listener;

    private HashMap<String, String> mParameter;
    private HashMap<String, String> requestHeaders;
    private String url;

    public FaceDetectRequest(HashMap<String, String> parameter, HashMap<String, String> requestHeaders, ResponseListener<JSONObject> listener) {
        this.mParameter = parameter;
        this.listener = listener;

        // The url is removed from the caller's own map, not a copy, so it isn't sent as a
        // parameter and that map no longer holds it.
        this.url = parameter.get("url");
        this.requestHeaders = requestHeaders;
        this.mParameter.remove("url");
    }

    @Override
    public void handler(MessageAction messageAction) {
        NetWorkRequestCompat.request(this.url, mParameter, requestHeaders, listener);
    }

    /**
     * Writes into the map handler sends, so it only takes effect if called before the scheduler
     * runs handler.
     */
    public void setParameter(String key, String value) {
        mParameter.put(key, value);
    }
}
