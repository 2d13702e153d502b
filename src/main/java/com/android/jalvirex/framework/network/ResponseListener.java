package com.android.jalvirex.framework.network;

/**
 * 网络请求应答回调
 */
public interface ResponseListener<T> {
    /**
     * May run twice per request: once with cached data, then with the network result.
     */
    void onResponse(T response);

    void onErrorResponse(Exception exception);
}
