package com.jalvirex.fxc.open.base.okhttp.callback;

import okhttp3.Call;
import okhttp3.Request;

/**
 * Result of an upload request whose answer is read as text. onBefore runs before the request is
 * sent; onError or onResponse runs on the main thread when it ends.
 */
public abstract class StringCallback {

    /**
     * Does nothing unless overridden.
     */
    public void onBefore(Request request, int id) {
    }

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(String response, int id);
}
