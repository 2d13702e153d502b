package com.xiaomi.jr.http;

import l.Call;
import l.Callback;
import l.Response;

/**
 * Callback that ignores both success and failure.
 */
public class NoOpCallback<T> implements Callback<T> {

    @Override
    public void onResponse(Call<T> call, Response<T> response) {

    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {

    }
}
