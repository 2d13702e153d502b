/*
 * Answers getNetworkType with the type from NetworkUtils, lower-cased, under the networkType key;
 * other event names are ignored.
 */
package com.syvonix.lib.applet.api.device;

import android.content.Context;

import com.syvonix.lib.applet.api.BaseApi;
import com.syvonix.lib.applet.interfaces.ICallback;
import com.syvonix.lib.applet.modules.common.NetworkUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkTypeApi extends BaseApi {

    public NetworkTypeApi(Context context) {
        super(context);
    }

    @Override
    public String[] apis() {
        return new String[] {"getNetworkType"};
    }

    @Override
    public void invoke(String event, JSONObject param, ICallback callback) {
        if ("getNetworkType".equals(event)) {
            String networkType = NetworkUtils.getNetworkType(getContext());
            // A null type from NetworkUtils is reported as none instead of failing the call.
            if (networkType == null) {
                networkType = "none";
            } else {
                networkType = networkType.toLowerCase();
            }
            try {
                JSONObject json = new JSONObject();
                json.put("networkType", networkType);
                callback.onSuccess(json);

            } catch (JSONException e) {
                e.printStackTrace();
                // A JSON error is logged and reported through onFail with no payload.
                callback.onFail();
            }
        }
    }
}
