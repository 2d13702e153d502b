package com.syvonix.lib.applet.network;

import com.syvonix.lib.applet.client.FinAppTrace;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Network interceptor of the mini-program request API: traces each request sent and the status
 * that came back.
 */
public final class ApiInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        FinAppTrace.d("ApiInterceptor", request.method() + " " + request.url());
        Response response = chain.proceed(request);
        FinAppTrace.d("ApiInterceptor", response.code() + " " + request.url());
        return response;
    }
}
