package com.syvonix.lib.applet.network.http;

/** The outcome of an HttpCall: a response (successful or not), or a failure to get one. */
public interface HttpCallback<T> {

    void onFailure(HttpCall<T> call, Throwable t);

    void onResponse(HttpCall<T> call, HttpResponse<T> response);
}
