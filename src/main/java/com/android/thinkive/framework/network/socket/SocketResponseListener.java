package com.android.thinkive.framework.network.socket;

import org.json.JSONObject;

/**
 * Socket 请求的应答回调
 */
public interface SocketResponseListener {
    /**
     * Called with the parsed response JSON.
     */
    void onResponse(JSONObject response);

    /**
     * ConnectManager passes code -1 for connection loss and -2 for timeout.
     */
    void onErrorResponse(SocketException exception);
}
