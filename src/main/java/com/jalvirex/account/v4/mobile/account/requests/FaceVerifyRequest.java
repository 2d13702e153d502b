/*
 * Issues a JSON network request when the scheduler invokes handler: the target address travels in
 * the parameter map under "url", and whatever else the map holds is sent as the request
 * parameters, with the result delivered to the listener.
 */
package com.jalvirex.account.v4.mobile.account.requests;

import com.android.jalvirex.framework.compatible.CallBack;
import com.android.jalvirex.framework.compatible.MessageAction;
import com.android.jalvirex.framework.network.ResponseListener;
import com.jalvirex.fxc.open.base.tools.NetWorkRequestCompat;

import java.util.HashMap;

import org.json.JSONObject;

public class FaceVerifyRequest implements CallBack.SchedulerCallBack {
    private HashMap<String, String> mParameter;
    private ResponseListener<JSONObject> listener;

    public FaceVerifyRequest(HashMap<String, String> mParameter,ResponseListener<JSONObject> listener) {
        this.mParameter = mParameter;
        this.listener = listener;
    }

    @Override
    public void handler(MessageAction messageAction) {
        String url = mParameter.get("url");
        // Removing "url" before the call keeps it out of the sent parameters; the map is the
        // caller's own object, stored by reference, so the caller's map loses the key too.
        mParameter.remove("url");
        NetWorkRequestCompat.request(url,mParameter,listener);
    }
}
