/*
 * Keeps process-wide web settings in static fields: a lazily created resource service, a download
 * listener, a host allow-list and a list of URL handlers. isAllowedUrl gates URLs in three stages:
 * a debug bypass, then a safety check whose failures are logged as a warning through MifiLogAspect
 * and rejected, then a host match against the allow-list. dispatchUrl lets every registered
 * handler that matches a URL install itself on a WebFragment. Both lists start empty, so hosts and
 * handlers need to be registered before URLs are checked or dispatched.
 */
package com.xiaomi.jr.web;

import android.net.Uri;
import android.webkit.DownloadListener;

import com.xiaomi.jr.common.utils.MifiLog;
import com.xiaomi.jr.common.utils.MifiLogAspect;
import com.xiaomi.jr.common.utils.StringUtils;
import com.xiaomi.jr.http.ClientHolder;
import com.xiaomi.jr.web.archive.AppResourceApi;
import com.xiaomi.jr.web.chrome.UrlHandler;

import java.util.ArrayList;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class WebManager {
    /**
     * Created on first use by getWebService and reused after that.
     */
    private static AppResourceApi webService;

    /**
     * Null until setDownloadListener is called.
     */
    private static DownloadListener downloadListener;

    /**
     * Join-point description of the MifiLog.w call in isAllowedUrl; it is built once in the static
     * initializer.
     */
    private static JoinPoint.StaticPart logWarningStaticPart;

    static {
        // Static initializers run in textual order, so this runs before the list fields below are
        // set; it touches only logWarningStaticPart.
        initStaticParts();
    }

    /**
     * Starts empty, so every URL that reaches the host check is rejected until setAllowedHosts is
     * called.
     */
    private static List<String> allowedHosts = new ArrayList();

    /**
     * Handlers are kept in the order they were added.
     */
    private static List<UrlHandler> urlHandlers = new ArrayList();

    // Describes the MifiLog.w call site that the logging aspect wraps.
    private static void initStaticParts() {
        Factory factory = new Factory("WebManager.java", WebManager.class);
        // Records a method-call join point whose signature is MifiLog.w taking a String and a
        // String array and returning void.
        logWarningStaticPart = factory.makeSJP("method-call",
                factory.makeMethodSig("89", "w", "com.xiaomi.jr.common.utils.MifiLog", "java.lang.String:[Ljava.lang.String;",
                        "message:options", "", "void"), 51);
    }

    static DownloadListener getDownloadListener() {
        return downloadListener;
    }

    /**
     * The first call builds the service from ClientHolder's client; later calls return that same
     * instance.
     */
    public static AppResourceApi getWebService() {
        if (webService == null) {
            webService = ClientHolder.getClient().create(AppResourceApi.class);
        }
        return webService;
    }

    public static void setDownloadListener(DownloadListener listener) {
        downloadListener = listener;
    }

    /**
     * Stores the caller's list object itself, so later changes to that list affect isAllowedUrl;
     * it must not be null, because the host loop iterates it.
     */
    public static void setAllowedHosts(List<String> allowedHosts) {
        WebManager.allowedHosts = allowedHosts;
    }

    /**
     * Returns true only through the debug bypass or an allow-list host match; an unsafe URL, a URL
     * without a host, or a host that matches no entry returns false.
     */
    public static boolean isAllowedUrl(String url) {
        // With debug logging on, a URL whose _debug parameter is true skips both the safety check
        // and the host check.
        if (MifiLog.DEBUG && StringUtils.getBooleanParameter(url, "_debug", false)) {
            return true;
        }

        if (!StringUtils.isSafeUrl(url)) {
            String message = "FORBIDDEN! Url is vulnerable. " + url;
            String[] options = new String[0];
            // This and target are null because the logged call is static; the join point carries
            // the message and options as arguments.
            JoinPoint joinPoint = Factory.makeJP(logWarningStaticPart, null, null, message, options);
            MifiLogAspect aspect = MifiLogAspect.aspectOf();
            Object[] state = {message, options, joinPoint};
            try {
                // The warning is routed through the aspect's around advice with a closure over the
                // state, rather than calling MifiLog.w directly.
                aspect.aroundCallAutoTaggedMifiLog(new LogMessageCall(state).linkClosureAndJoinPoint(0));
            } catch (Throwable throwable) {
                // Any Throwable from the advice escapes as a RuntimeException, so false is not
                // returned in that case.
                throw new RuntimeException(throwable);
            }
            return false;
        }

        // getHost is null for URLs without an authority, such as a bare path, and such URLs fall
        // through to false.
        String host = Uri.parse(url).getHost();
        if (host != null) {
            // The first matching entry wins; an empty list rejects every host.
            for (String allowedHost : allowedHosts) {
                if (matchesHost(host, allowedHost)) {
                    return true;
                }
            }
        }

        return false;
    }

    private static boolean matchesHost(String host, String allowedHost) {
        if (allowedHost == null || allowedHost.isEmpty()) {
            return false;
        }
        if (allowedHost.startsWith(".")) {
            return host.endsWith(allowedHost) || host.equals(allowedHost.substring(1));
        }
        return host.equals(allowedHost) || host.endsWith("." + allowedHost);
    }

    // Original body of the wrapped MifiLog.w call, run by the logging aspect.
    static final void logWarning(String message, String[] options, JoinPoint joinPoint) {
        MifiLog.w(message, options);
    }

    /**
     * Duplicates are kept, so a handler added twice installs twice for each URL it matches.
     */
    public static void addUrlHandler(UrlHandler handler) {
        urlHandlers.add(handler);
    }

    /**
     * Every matching handler installs, not only the first, in registration order; with no handlers
     * registered, nothing happens.
     */
    public static void dispatchUrl(WebFragment fragment, String url) {
        for (UrlHandler handler : urlHandlers) {
            if (handler.match(url)) {
                handler.install(fragment);
            }
        }
    }
}
