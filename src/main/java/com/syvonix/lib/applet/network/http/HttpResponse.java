package com.syvonix.lib.applet.network.http;

import okhttp3.ResponseBody;
import retrofit2.Response;

/** A response of an HttpCall: the parsed body when successful, else the error body. */
public final class HttpResponse<T> {

    private final Response<T> response;

    public HttpResponse(Response<T> response) {
        this.response = response;
    }

    public boolean isSuccessful() {
        return response.isSuccessful();
    }

    public T body() {
        return response.body();
    }

    public ResponseBody errorBody() {
        return response.errorBody();
    }

    @Override
    public String toString() {
        return response.toString();
    }
}
