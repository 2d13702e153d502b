package com.xiaomi.jr.web.chrome;

import android.content.Context;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import com.xiaomi.jr.common.utils.MifiLog;
import com.xiaomi.jr.common.utils.MifiLogAspect;
import com.xiaomi.jr.web.fetch.WebpFetcher;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import java.io.InputStream;

/**
 * Resource loading for web pages: WebP images come from {@link WebpFetcher}'s cache as PNG, other
 * GET requests go through the app's HTTP client ({@link WebResourceInterceptor}).
 */
public class ChromeClient {
    private static final ChromeClient INSTANCE = new ChromeClient();
    private static JoinPoint.StaticPart logPoint;
    private static JoinPoint.StaticPart tracePoint;

    static {
        Factory factory = new Factory("ChromeClient.java", ChromeClient.class);
        logPoint = factory.makeSJP("method-call", factory.makeMethodSig("89", "w",
                "com.xiaomi.jr.common.utils.MifiLog", "java.lang.String:[Ljava.lang.String;", "message:options", "", "void"), 40);
        tracePoint = factory.makeSJP("method-call", factory.makeMethodSig("89", "d",
                "com.xiaomi.jr.common.utils.MifiLog", "java.lang.String:[Ljava.lang.String;", "message:options", "", "void"), 50);
    }

    /**
     * Serves a cached WebP GET as PNG. A null context, another method, a cache miss or a fetch
     * failure falls through to WebResourceInterceptor.
     */
    public static WebResourceResponse intercept(Context context, WebResourceRequest request) {
        String url = request.getUrl().toString();
        // The extension is checked on the path, not the full URL, so "/a.webp?x=1" still matches.
        if (context != null && "GET".equals(request.getMethod()) && request.getUrl().getPath() != null
                && request.getUrl().getPath().endsWith(".webp")) {
            try {
                InputStream stream = WebpFetcher.getInstance().openStream(context, url);
                if (stream != null) {
                    INSTANCE.log(tracePoint, "webp from cache " + url, false);
                    // Declared as PNG because the fetcher hands back PNG bytes. The encoding is
                    // null since the body is binary.
                    return new WebResourceResponse("image/png", null, stream);
                }
            } catch (Throwable e) {
                // Only a warning is logged; the request then goes to the interceptor like any
                // other GET.
                INSTANCE.log(logPoint, "webp fetch failed " + url + ": " + e, true);
            }
        }
        return WebResourceInterceptor.shouldIntercept(request);
    }

    /**
     * When warn is true this goes through the w closure, otherwise through the d closure. Failures
     * inside the aspect are swallowed.
     */
    private void log(JoinPoint.StaticPart point, String message, boolean warn) {
        String[] options = new String[0];
        JoinPoint joinPoint = Factory.makeJP(point, this, null, message, options);
        Object[] state = {this, message, options, joinPoint};
        try {
            MifiLogAspect.aspectOf().aroundCallAutoTaggedMifiLog((warn ? new InterceptLogAdvice(state)
                    : new InterceptTraceAdvice(state)).linkClosureAndJoinPoint(4096));
        } catch (Throwable ignored) {
            // logging never fails a load
        }
    }

    /**
     * These are the bodies the closures run; the client argument is carried but not used.
     */
    static final void logAroundBody(ChromeClient client, String message, String[] options, JoinPoint joinPoint) {
        MifiLog.w(message, options);
    }

    static final void traceAroundBody(ChromeClient client, String message, String[] options, JoinPoint joinPoint) {
        MifiLog.d(message, options);
    }
}
