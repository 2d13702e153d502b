package com.jalvirex.fxc.anychat.requests;

import com.android.jalvirex.framework.compatible.CallBack;
import com.android.jalvirex.framework.compatible.MessageAction;
import com.android.jalvirex.framework.network.ResponseListener;
import com.jalvirex.fxc.open.base.tools.NetWorkRequestCompat;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Applies for a video-witness seat: joins the queue and answers the queue position (funcNo 501301), run on the framework's scheduler like RecordStepRequest.
 */
public class ApplyVideoRequest implements CallBack.SchedulerCallBack {

    private final HashMap<String, String> mParameter;
    private final HashMap<String, String> mHeaders;
    private final ResponseListener<JSONObject> listener;

    /**
     * @param parameter 参数，其中"url"为请求地址
     * @param headers   请求头，可为空
     * @param listener  请求结果回调（主线程）
     */
    public ApplyVideoRequest(HashMap<String, String> parameter, HashMap<String, String> headers,
              ResponseListener<JSONObject> listener) {
        mParameter = parameter;
        mHeaders = headers;
        this.listener = listener;
    }

    @Override
    public void handler(MessageAction msgAction) {
        // Removing the url changes the caller's map: the url is sent as the address, not as a
        // parameter, and a second run finds none.
        String url = mParameter.remove("url");
        // Replaces any funcNo the caller passed.
        mParameter.put("funcNo", "501301");
        NetWorkRequestCompat.request(url, mParameter, mHeaders, listener);
    }
}
