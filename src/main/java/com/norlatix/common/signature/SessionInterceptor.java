/*
 * Calls HostManager.refreshHosts before each request and then passes the request on unchanged. The
 * call runs on the thread that executes the request.
 */
package com.norlatix.common.signature;

import com.norlatix.common.data.HostManager;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

public class SessionInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        HostManager.refreshHosts();
        return chain.proceed(chain.request());
    }
}
