/*
 * Generic Retrofit callback that reduces every outcome to onSuccess with the body, or to onError
 * with a code, text, body and throwable.
 */
package com.norlatix.common.http;

import com.norlatix.common.util.WalletLogger;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class HttpCallback<T> implements Callback<T> {

    private static final String TAG = "HttpCallback";

    protected static final int CODE_SUCCESS = 0;

    protected static final int CODE_FAILURE = -1;

    /**
     * Same value as CODE_FAILURE, so callers cannot tell the two apart by code.
     */
    protected static final int CODE_UNKNOWN = -1;

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        onError(CODE_FAILURE, "failure", null, t);
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (response == null) {
            WalletLogger.debug(TAG, "http response invalid");
            onError(CODE_FAILURE, "response empty", null, null);
        } else if (!response.isSuccessful()) {
            WalletLogger.debug(TAG, "http response failed");
            // The HTTP status and reason phrase become the error; Retrofit leaves body() null for
            // unsuccessful responses.
            onError(response.code(), response.message(), response.body(), null);
        } else {
            WalletLogger.debug(TAG, "http callback response success");
            onSuccess(response.body());
        }
    }

    /**
     * Because these abstract methods are package-private, only subclasses in this package can
     * implement them.
     */
    abstract void onError(int errCode, String errDesc, T result, Throwable e);

    abstract void onSuccess(T result);
}
