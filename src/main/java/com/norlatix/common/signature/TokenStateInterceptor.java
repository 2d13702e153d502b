/*
 * Triggers device-id work on the device manager and then passes each request on unchanged.
 * requestDeviceId runs when there are no RequestOptions or when they ask for a device upload.
 * hasDeviceId runs only when the options ask for a device check, and its result is not used here.
 */
package com.norlatix.common.signature;

import com.norlatix.common.data.DeviceManager;
import com.norlatix.common.http.RequestOptions;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class TokenStateInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        RequestOptions requestOptions = request.tag(RequestOptions.class);
        if (requestOptions == null || requestOptions.getNeedUploadDevice()) {
            DeviceManager.getInstance().requestDeviceId();
        }
        if (requestOptions != null && requestOptions.getNeedCheckDevice()) {
            DeviceManager.getInstance().hasDeviceId();
        }
        return chain.proceed(request);
    }
}
