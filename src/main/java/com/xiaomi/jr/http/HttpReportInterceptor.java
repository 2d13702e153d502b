/*
 * Times each OkHttp call, classifies it as ok, failed or timed out, and reports it through
 * EventTracker.recordNetQuality before returning the response or rethrowing the failure. For
 * successful responses the body is buffered and parsed as JSON so that the integer under
 * resultCodeKey is reported with the HTTP status.
 */
package com.xiaomi.jr.http;

import android.text.TextUtils;

import com.xiaomi.jr.common.utils.StringUtils;
import com.xiaomi.jr.stats.EventTracker;

import java.io.IOException;
import java.net.SocketTimeoutException;

import okhttp3.Interceptor;
import okhttp3.Response;

import okio.Buffer;
import okio.BufferedSource;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpReportInterceptor implements Interceptor {

    public static final int HTTP_OK = 200;

    /**
     * JSON key whose integer value is reported as codeInBody; optInt yields 0 when the key is
     * absent.
     */
    private String resultCodeKey;

    public HttpReportInterceptor(String resultCodeKey) {
        this.resultCodeKey = resultCodeKey;
    }

    /**
     * Buffers the whole body and reads a clone of the buffer, so the bytes stay unread for whoever
     * consumes the response; returns null when contentLength is 0.
     */
    private String readBody(Response response) throws IOException {
        BufferedSource source = response.body().source();
        source.request(Long.MAX_VALUE); // Buffer the entire body.
        Buffer buffer = source.buffer();
        return response.body().contentLength() != 0 ? buffer.clone().readUtf8() : null;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        String url = chain.request().url().toString();

        int statusCode = 0;
        int codeInBody = 0;
        Response response = null;
        // 0: ok, 1: failed, 2: timed out
        int result = 0;
        String errorName = "";
        Throwable failure = null;
        long start = System.currentTimeMillis();
        long timeInMS = 0;
        try {
            response = chain.proceed(chain.request());
            statusCode = response.code();
            // Measured once headers arrive, so the body buffering below is not counted.
            timeInMS = System.currentTimeMillis() - start;
            if (response.isSuccessful() && response.body() != null) {
                String body = readBody(response);
                JSONObject jsonObject = new JSONObject(body);
                codeInBody = jsonObject.optInt(resultCodeKey);
                // isSuccessful accepts any 2xx, so a 201 or 204 is still returned but reported as
                // failed.
                if (statusCode != HTTP_OK) {
                    result = 1;
                }
            } else {
                result = 1;
            }
        } catch (SocketTimeoutException e) {
            result = 2;
            failure = e;
            errorName = e.getClass().getSimpleName();
        } catch (JSONException e) {
            result = 1;
            errorName = e.getClass().getSimpleName();
        } catch (IOException e) {
            result = 1;
            failure = e;
            errorName = e.getClass().getSimpleName();
        } catch (Throwable e) {
            result = 1;
            failure = e;
        }
        // Without a response, the duration runs up to the failure.
        if (response == null) {
            timeInMS = System.currentTimeMillis() - start;
        }
        if (!TextUtils.isEmpty(url)) {
            StringUtils.handleUrl(url);
            EventTracker.recordNetQuality(url, result, statusCode, codeInBody, 0, errorName, timeInMS);
        }
        // On failure the original exception goes to the caller.
        if (response == null) {
            if (failure instanceof IOException) {
                throw (IOException) failure;
            }
            if (failure instanceof RuntimeException) {
                throw (RuntimeException) failure;
            }
            if (failure instanceof Error) {
                throw (Error) failure;
            }
            // Remaining checked throwables are wrapped, since intercept may only throw
            // IOException.
            throw new IOException(failure);
        }
        return response;
    }
}
