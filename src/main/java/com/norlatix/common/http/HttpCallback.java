package com.norlatix.common.http;

import com.norlatix.common.util.WalletLogger;

import l.c_2;
import l.e_2;
import l.s;

/**
 * Maps the transport callback onto onSuccess and onError; a non-2xx response still hands its
 * decoded body to onError.
 */
public abstract class HttpCallback<T> implements e_2<T> {

    private static final String TAG = "HttpCallback";

    protected static final int CODE_SUCCESS = 0;

    /**
     * CODE_UNKNOWN shares this value, so the two cannot be told apart by code.
     */
    protected static final int CODE_FAILURE = -1;

    protected static final int CODE_UNKNOWN = -1;

    @Override
    public void onFailure(c_2<T> call, Throwable t) {
        onError(CODE_FAILURE, "failure", null, t);
    }

    @Override
    public void onResponse(c_2<T> call, s<T> response) {
        if (response == null) {
            WalletLogger.debug(TAG, "http response invalid");
            onError(CODE_FAILURE, "response empty", null, null);
        } else if (!response.e()) {
            WalletLogger.debug(TAG, "http response failed");
            onError(response.b(), response.f(), response.a(), null);
        } else {
            WalletLogger.debug(TAG, "http callback response success");
            onSuccess(response.a());
        }
    }

    abstract void onError(int errCode, String errDesc, T result, Throwable e);

    abstract void onSuccess(T result);
}
