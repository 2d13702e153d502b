package com.syvonix.lib.applet.network.http;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** A request to a store's server, answered through an HttpCallback. */
public final class HttpCall<T> {

    private final Call<T> call;

    public HttpCall(Call<T> call) {
        this.call = call;
    }

    public void enqueue(final HttpCallback<T> callback) {
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> c, Response<T> response) {
                callback.onResponse(HttpCall.this, new HttpResponse<>(response));
            }

            @Override
            public void onFailure(Call<T> c, Throwable t) {
                callback.onFailure(HttpCall.this, t);
            }
        });
    }
}
