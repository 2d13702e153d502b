/*
 * Retrofit Callback whose success and failure methods both do nothing, for calls whose result is
 * ignored.
 */
package com.xiaomi.jr.http;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NoOpCallback<T> implements Callback<T> {

    @Override
    public void onResponse(Call<T> call, Response<T> response) {

    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {

    }
}
