/*
 * Runs one JSON network request when the scheduler invokes handler, taking the address from the
 * map's "url" entry and sending the remaining entries as parameters, with the listener receiving
 * the response.
 */
package com.jalvirex.account.v4.mobile.account.requests;

import com.android.jalvirex.framework.compatible.CallBack;
import com.android.jalvirex.framework.compatible.MessageAction;
import com.android.jalvirex.framework.network.ResponseListener;
import com.jalvirex.fxc.open.base.tools.NetWorkRequestCompat;

import java.util.HashMap;

import org.json.JSONObject;

public class SingleFinalRequest implements CallBack.SchedulerCallBack {
    private HashMap<String, String> mParameter;
    private ResponseListener<JSONObject> listener;

    public SingleFinalRequest(HashMap<String, String> maps,ResponseListener<JSONObject> listener) {
        this.mParameter = maps;
        this.listener = listener;
    }

    @Override
    public void handler(MessageAction action) {
        String url = mParameter.get("url");
        // Must happen before the request so "url" is not posted as a parameter; because the
        // constructor keeps the caller's map itself, that map is changed as well.
        mParameter.remove("url");
        NetWorkRequestCompat.request(url,mParameter,listener);
    }
}
