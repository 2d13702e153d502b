/*
 * Moves the Client-control request header into a RequestOptions tag that other interceptors read,
 * and removes the header so it is not sent. Requests without the header pass through untouched and
 * carry no such tag.
 */
package com.norlatix.common.signature;

import android.text.TextUtils;

import com.norlatix.common.http.RequestOptions;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class ClientControlInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String clientControl = request.header("Client-control");
        if (TextUtils.isEmpty(clientControl)) {
            return chain.proceed(request);
        }
        RequestOptions requestOptions = RequestOptions.parse(clientControl);
        Request newRequest = request.newBuilder()
                .tag(RequestOptions.class, requestOptions)
                .removeHeader("Client-control").build();
        return chain.proceed(newRequest);
    }
}
