/*
 * Turns a WebResourceRequest for an http or https URL into a WebResourceResponse by sending it
 * again through the OkHttp client from WebHttpManager. shouldIntercept filters by method and
 * scheme and passes matching requests to loadResponse. loadResponse copies the request headers,
 * runs the call synchronously on the calling thread, and maps the status, reason, headers and body
 * stream into the response. An IOException is logged as an error through MifiLogAspect, using the
 * join point static part built when the class loads, and an empty response is then returned.
 */
package com.xiaomi.jr.web.chrome;

import android.annotation.TargetApi;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import com.xiaomi.jr.common.utils.MifiLog;
import com.xiaomi.jr.common.utils.MifiLogAspect;
import com.xiaomi.jr.http.WebHttpManager;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class WebResourceInterceptor {
    /**
     * Built by the static initializer, so it is set before loadResponse can use it.
     */
    private static JoinPoint.StaticPart requestErrorPart;

    static {
        initJoinPoints();
    }

    // static join point of the MifiLog.e call that is routed through MifiLogAspect
    private static void initJoinPoints() {
        Factory factory = new Factory("WebResourceInterceptor.java", WebResourceInterceptor.class);
        requestErrorPart = factory.makeSJP("method-call",
                factory.makeMethodSig("89", "e", "com.xiaomi.jr.common.utils.MifiLog", "java.lang.String:[Ljava.lang.String;",
                        "message:options", "", "void"), 65);
    }

    private static WebResourceResponse loadResponse(WebResourceRequest request) {
        String url = request.getUrl().toString();
        Request.Builder builder = new Request.Builder()
                .url(url);
        // Copies the WebView request headers as they are into the OkHttp request.
        Headers headers = Headers.of(request.getRequestHeaders());
        builder.headers(headers);
        // Only GET is sent, which matches the filter in shouldIntercept.
        builder.get();

        Request webRequest = builder.build();

        OkHttpClient okHttpClient = WebHttpManager.getInstance().getClient();
        Response response = null;
        try {
            Call call = okHttpClient.newCall(webRequest);
            response = call.execute();
        } catch (IOException ex) {
            String message = ex.toString();
            String[] options = new String[0];
            // This and target are null because the context is static and the logged call is a
            // static method.
            JoinPoint joinPoint = Factory.makeJP(requestErrorPart, null, null, message, options);
            try {
                MifiLogAspect.aspectOf().aroundCallAutoTaggedMifiLog(
                        new InterceptErrorAdvice(new Object[]{message, options, joinPoint}).linkClosureAndJoinPoint(0));
            } catch (Throwable throwable) {
                // The advice may throw any Throwable; sneakyThrow passes it on unchanged without
                // loadResponse having to declare it.
                throw sneakyThrow(throwable);
            }
        }

        // Response stays null when execute threw, so that case falls through to the empty response
        // below.
        if (response != null) {
            // A non-2xx status returns null, while a failed call or a missing body returns an
            // empty response object.
            if (!response.isSuccessful()) {
                return null;
            }
            ResponseBody body = response.body();
            if (body != null) {
                // WebResourceResponse rejects an empty reason phrase, so "NONE" stands in when
                // OkHttp reports none.
                String statusMessage = TextUtils.isEmpty(response.message()) ? "NONE" : response.message();
                // The MIME type is left empty, the encoding comes from Content-Encoding (empty if
                // absent), and the body stream is handed over still open.
                return new WebResourceResponse("", response.header("Content-Encoding", ""),
                        response.code(),
                        statusMessage,
                        toHeaderMap(response.headers()),
                        body.byteStream());
            }
        }
        // A response with null MIME type, encoding and data, used after an IOException or when the
        // body is null.
        return new WebResourceResponse(null, null, null);
    }

    /**
     * Returns null for any method other than GET and for any scheme other than http or https.
     */
    static WebResourceResponse shouldIntercept(WebResourceRequest request) {
        if (!TextUtils.equals(request.getMethod(), "GET")) {
            return null;
        }

        String scheme = request.getUrl().getScheme();
        if (scheme.equals("http") || scheme.equals("https")) {
            return loadResponse(request);
        }

        return null;
    }

    /**
     * Performs the MifiLog.e call with the given message and options.
     */
    static final void logErrorAroundBody(String message, String[] options, JoinPoint joinPoint) {
        MifiLog.e(message, options);
    }

    /**
     * Folds OkHttp's list of header pairs into one map entry per name, with keys in TreeMap order
     * and compared case-sensitively.
     */
    private static Map<String, String> toHeaderMap(Headers headers) {
        Map<String, String> headersMap = new TreeMap<>();
        for (int i = 0, size = headers.size(); i < size; i++) {
            String headerKey = headers.name(i);
            String headerValue = headers.value(i);
            // Repeated names are joined with commas; for example, two values "a=1" and "b=2"
            // become "a=1,b=2".
            if (headersMap.containsKey(headerKey)) {
                String temp = headersMap.get(headerKey);
                headersMap.put(headerKey, temp + "," + headerValue);
            } else {
                headersMap.put(headerKey, headerValue);
            }
        }
        return headersMap;
    }

    // rethrows a checked throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so the original throwable is thrown as is. The return
        // type only lets callers write "throw sneakyThrow(...)".
        throw (T) thrown;
    }
}
