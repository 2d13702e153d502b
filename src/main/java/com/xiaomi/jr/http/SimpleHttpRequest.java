/*
 * Application-wide OkHttp HttpClient that is created once by init(params); getInstance returns
 * null until then. Each public call builds a multipart, query-string or form-encoded request. It
 * then runs the request either on the caller's thread through execute or on OkHttp's dispatcher
 * through enqueue. Both paths turn the OkHttp response into an HttpResponse through parseResponse.
 * A BODY-level network logging interceptor sends every log line through MifiLogAspect's around
 * advice. There, SimpleHttpDebugLogClosure calls logDebug, which calls MifiLog.d. The static
 * join-point parts used for this are built in the static initializer, before any instance exists.
 */
package com.xiaomi.jr.http;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.xiaomi.jr.common.http.HttpCallback;
import com.xiaomi.jr.common.http.HttpClient;
import com.xiaomi.jr.common.http.HttpResponse;
import com.xiaomi.jr.common.utils.MifiLog;
import com.xiaomi.jr.common.utils.MifiLogAspect;
import com.xiaomi.jr.common.utils.Utils;

import java.io.IOException;
import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * 简单易用的使用 OkHttp 封装的客户端，不带登录态
 *
 */
public class SimpleHttpRequest implements HttpClient {
    /**
     * Built once in the constructor and shared by every call on this instance.
     */
    private OkHttpClient client;

    /**
     * Not volatile and not synchronized; a second init replaces it, and requests already queued
     * keep using the old client.
     */
    private static SimpleHttpRequest instance;

    private static JoinPoint.StaticPart warnLogJoinPoint;

    private static JoinPoint.StaticPart debugLogJoinPoint;

    static {
        // Runs at class load, so the join points are non-null before the logging lambda or
        // parseResponse can use them.
        initJoinPoints();
    }

    public static SimpleHttpRequest getInstance() {
        return instance;
    }

    private SimpleHttpRequest(Map<String, String[]> params) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Each log line becomes a join point plus a closure whose state order {message, options,
        // joinPoint} must match SimpleHttpDebugLogClosure's casts; any Throwable from the aspect
        // is rethrown unchecked.
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor(message -> {
            try {
                String[] options = new String[0];
                JoinPoint joinPoint = Factory.makeJP(debugLogJoinPoint, null, null, message, options);
                MifiLogAspect aspect = MifiLogAspect.aspectOf();
                Object[] state = {message, options, joinPoint};
                aspect.aroundCallAutoTaggedMifiLog(new SimpleHttpDebugLogClosure(state).linkClosureAndJoinPoint(0));
            } catch (Throwable t) {
                throw sneakyThrow(t);
            }
        });
        // BODY logs the headers and full bodies of every request and response; as a network
        // interceptor it sees the request as it is sent on the wire.
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        builder.addNetworkInterceptor(logging);
        // Configuration from params is applied after the logging interceptor is added and before
        // the client is built.
        ClientConfigurer.configure(builder, params);
        client = builder.build();
    }

    // Static join points of the MifiLog calls routed through MifiLogAspect
    private static void initJoinPoints() {
        Factory factory = new Factory("SimpleHttpRequest.java", SimpleHttpRequest.class);
        warnLogJoinPoint = factory.makeSJP("method-call",
                factory.makeMethodSig("89", "w", "com.xiaomi.jr.common.utils.MifiLog", "java.lang.String:[Ljava.lang.String;",
                        "message:options", "", "void"), 190);
        debugLogJoinPoint = factory.makeSJP("method-call",
                factory.makeMethodSig("89", "d", "com.xiaomi.jr.common.utils.MifiLog", "java.lang.String:[Ljava.lang.String;",
                        "message:options", "", "void"), 48);
    }

    private Request buildMultipartRequest(String url, Map<String, String> postParams,
                                          Map<String, byte[]> byteData,
                                          Map<String, String> headers) {
        // FORM type makes the body multipart/form-data.
        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder();
        multipartBuilder.setType(MultipartBody.FORM);

        if (postParams != null) {
            for (String name : postParams.keySet()) {
                String value = postParams.get(name);
                if (!TextUtils.isEmpty(value)) {
                    // A null filename makes a plain text field; empty or null values produce no
                    // part.
                    MultipartBody.Part part = MultipartBody.Part.createFormData(name, null,
                            RequestBody.create(MediaType.parse("text/plain"), value));
                    multipartBuilder.addPart(part);
                }
            }
        }

        if (byteData != null) {
            for (String key : byteData.keySet()) {
                byte[] bytes = byteData.get(key);
                if (bytes != null) {
                    // An empty, non-null filename marks the part as a file upload with
                    // filename=""; null arrays are skipped.
                    MultipartBody.Part part = MultipartBody.Part.createFormData(key, "",
                            RequestBody.create(MediaType.parse("application/octet-stream"), bytes));
                    multipartBuilder.addPart(part);
                }
            }
        }

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url).post(multipartBuilder.build());

        if (headers != null) {
            for (String name : headers.keySet()) {
                String value = headers.get(name);
                // Headers with empty values are skipped; addHeader keeps earlier values for a
                // repeated name.
                if (!TextUtils.isEmpty(value)) {
                    requestBuilder.addHeader(name, value);
                }
            }
        }

        return requestBuilder.build();
    }

    private Request buildGetRequest(String url, Map<String, String> params) {
        Request.Builder requestBuilder = new Request.Builder();
        // This request exists only to parse the URL, and an unparseable URL throws
        // IllegalArgumentException here; the builder, already set to GET, is reused and its URL
        // replaced by addQueryParams.
        Request preRequest = requestBuilder.url(url).get().build();
        HttpUrl.Builder urlBuilder = preRequest.url().newBuilder();
        return ParamsInterceptor.addQueryParams(urlBuilder, requestBuilder, params);
    }

    private Request buildPostRequest(String url, Map<String, String> params) {
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        // A null origin body means only the params make up the form; a null or empty map still
        // posts an empty form.
        return ParamsInterceptor.addFormParams(null, requestBuilder, params);
    }

    public static void init(Map<String, String[]> params) {
        instance = new SimpleHttpRequest(params);
    }

    @Override
    public HttpResponse put(String url, Map<String, String> params) {
        return execute(buildGetRequest(url, params));
    }

    @Override
    public void putAsync(String url, Map<String, String> params, HttpCallback callback) {
        enqueue(buildPostRequest(url, params), callback);
    }

    @Override
    public void postAsync(String url, Map<String, String> params, Map<String, byte[]> byteParams, Map<String, String> headers, HttpCallback callback) {
        enqueue(buildMultipartRequest(url, params, byteParams, headers), callback);
    }

    @Override
    public void getAsync(String url, Map<String, String> params, HttpCallback callback) {
        enqueue(buildGetRequest(url, params), callback);
    }

    @Override
    public HttpResponse post(String url, Map<String, String> params,
                                         Map<String, byte[]> byteParams,
                                         Map<String, String> headers) {
        return execute(buildMultipartRequest(url, params, byteParams, headers));
    }

    @Override
    public HttpResponse get(String url, Map<String, String> params) {
        // get sends a form-encoded POST, despite its name.
        return execute(buildPostRequest(url, params));
    }

    private void enqueue(Request request, final HttpCallback callback) {
        // Both callbacks run on OkHttp's dispatcher thread, so HttpCallback is never invoked on
        // the caller's thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                HttpResponse response = new HttpResponse();
                // A failed call carries only the exception message; deliver then routes by the
                // response's success flag.
                response.body = e.getMessage();
                deliver(response);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                HttpResponse httpResponse = parseResponse(response);
                // The body has already been read into a string by parseResponse, so closing here
                // loses nothing and releases the connection before the callback runs.
                Utils.closeSafely(response);
                deliver(httpResponse);
            }

            private void deliver(HttpResponse response) {
                // With a null callback, the result is simply dropped.
                if (callback != null) {
                    if (response.success) {
                        callback.onSuccess(response.body);
                    } else {
                        callback.onFailure(response.body);
                    }
                }
            }
        });
    }

    /**
     * Blocks the calling thread for the whole exchange; on an IOException, the returned response
     * carries the exception message as its body.
     */
    private HttpResponse execute(Request request) {
        HttpResponse response = new HttpResponse();
        Response r = null;
        try {
            r = client.newCall(request).execute();
            response = parseResponse(r);
        } catch (IOException e) {
            response.body = e.getMessage();
        } finally {
            Utils.closeSafely(r);
        }

        return response;
    }

    private HttpResponse parseResponse(Response preResponse) {
        HttpResponse response = new HttpResponse();
        // Success requires a 2xx code and a non-null body; for example, a 404 with message "Not
        // Found" gives the body "okhttp response fail: Not Found".
        if (preResponse != null && preResponse.isSuccessful() && preResponse.body() != null) {
            response.success = true;
            try {
                // string() reads the whole body into memory and can be called only once per
                // response.
                response.body = preResponse.body().string();
            } catch (IOException e) {
                // A read failure reverts success, and a warning is logged through the aspect; this
                // state array starts with this to match SimpleHttpErrorLogClosure.
                response.success = false;
                String message = "get okhttp response body fail, " + e.getMessage();
                String[] options = new String[0];
                JoinPoint joinPoint = Factory.makeJP(warnLogJoinPoint, this, null, message, options);
                try {
                    MifiLogAspect aspect = MifiLogAspect.aspectOf();
                    Object[] state = {this, message, options, joinPoint};
                    aspect.aroundCallAutoTaggedMifiLog(new SimpleHttpErrorLogClosure(state).linkClosureAndJoinPoint(4096));
                } catch (Throwable t) {
                    throw sneakyThrow(t);
                }
            }

        } else {
            response.body = "okhttp response fail: " + (preResponse != null ? preResponse.message() : null);
        }
        return response;
    }

    /**
     * Called by SimpleHttpErrorLogClosure.run; it writes the message as a MifiLog warning.
     */
    static final void logError(SimpleHttpRequest request, String message, String[] options, JoinPoint joinPoint) {
        MifiLog.w(message, options);
    }

    /**
     * Called by SimpleHttpDebugLogClosure.run for each logging-interceptor line.
     */
    static final void logDebug(String message, String[] options, JoinPoint joinPoint) {
        MifiLog.d(message, options);
    }

    /**
     * The cast to the erased T lets any Throwable, checked or not, escape undeclared; it never
     * returns normally, and the return type only lets callers write throw sneakyThrow(t).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
