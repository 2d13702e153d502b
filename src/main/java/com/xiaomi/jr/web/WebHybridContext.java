/*
 * Sends native hybrid responses back into a web page. callback turns a response and a JavaScript
 * callback name into a script. It then uses ThreadUtils.post and the main handler to evaluate that
 * script in the web view of whichever context HybridContextRegistry currently holds for this id.
 * If the registered context is no longer this one and the page is still loading, the response is
 * queued in the static pendingCallbacks map instead. Each log message goes through MifiLogAspect
 * with a join point built from static parts prepared once at class load, and the static advice
 * methods forward it to MifiLog at a fixed level.
 */
package com.xiaomi.jr.web;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseArray;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.xiaomi.jr.common.utils.MifiLog;
import com.xiaomi.jr.common.utils.MifiLogAspect;
import com.xiaomi.jr.common.utils.ThreadUtils;
import com.xiaomi.jr.hybrid.HybridContext;
import com.xiaomi.jr.hybrid.HybridContextRegistry;
import com.xiaomi.jr.hybrid.HybridInvoker;
import com.xiaomi.jr.hybrid.HybridResponse;

import java.util.ArrayList;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Context for {@link WebFragment}.
 */
public class WebHybridContext extends HybridContext {
    /**
     * Join point descriptors for the four MifiLog calls made in callback; set once by the static
     * initializer and read on every log call.
     */
    private static JoinPoint.StaticPart viewUnavailableStaticPart;
    private static JoinPoint.StaticPart callbackFailedStaticPart;
    private static JoinPoint.StaticPart callbackStaticPart;
    private static JoinPoint.StaticPart handlerUnavailableStaticPart;
    /**
     * The view this context renders into; release clears it, after which getWebView for an id
     * still registered to this context returns null.
     */
    private WebView webView;

    /**
     * One undelivered callback: the response and the callback name (payload) that callback
     * received.
     */
    public static class PendingCallback {
        public HybridResponse result;
        public Object payload;
    }

    /**
     * Queued callbacks keyed by context id and shared by every instance; callback appends to an
     * id's list, creating the list on first use, when the view went away before its page finished
     * loading.
     */
    public static SparseArray<List<PendingCallback>> pendingCallbacks
            = new SparseArray<List<PendingCallback>>();

    /**
     * Evaluates the callback script in the attached web view.
     */
    class EvaluateJsRunnable implements Runnable {
        /**
         * Descriptor for the warning logged when no view is available at the moment the script
         * would run.
         */
        private static JoinPoint.StaticPart viewUnavailableStaticPart;
        private String script;

        static {
            initStaticParts();
        }

        public EvaluateJsRunnable(String script) {
            this.script = script;
        }

        /**
         * Builds the descriptor once per class load; it describes a call to MifiLog.w taking
         * (String, String[]).
         */
        private static void initStaticParts() {
            Factory factory;
            viewUnavailableStaticPart = (factory = new Factory("WebHybridContext.java", EvaluateJsRunnable.class))
                    .makeSJP(
                    JoinPoint.METHOD_CALL,
                    factory.makeMethodSig("89", "w",
                            "com.xiaomi.jr.common.utils.MifiLog",
                            "java.lang.String:[Ljava.lang.String;",
                            "message:options",
                            "", "void"),
                    128
            );
        }

        @Override
        public void run() {
            try {
                // The view is looked up again at run time because the registry entry for id can be
                // replaced or released between posting and running; with no view the script is
                // dropped after a warning.
                WebView webView = getWebView();
                if (webView == null) {
                    String[] options = new String[0];
                    JoinPoint joinPoint = Factory.makeJP(viewUnavailableStaticPart, this, null,
                            "view is not available when executing js", options);
                    MifiLogAspect aspect = MifiLogAspect.aspectOf();
                    Object[] state = {this, "view is not available when executing js", options, joinPoint};
                    aspect.aroundCallAutoTaggedMifiLog(new WebHelperCallbackCall(state).linkClosureAndJoinPoint(4096));
                    return;
                }

                // On KITKAT and later the script runs through evaluateJavascript with no result
                // callback; older versions load it as a javascript: URL and pass that same URL to
                // SensorsDataAutoTrackHelper.loadUrl2.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    webView.evaluateJavascript(script, null);
                } else {
                    String url = "javascript:" + script;
                    webView.loadUrl(url);
                    SensorsDataAutoTrackHelper.loadUrl2(webView, url);
                }
            } catch (Throwable undeclared$) {
                throw rethrow$(undeclared$);
            }
        }

        /**
         * Advice body that writes only the message and options at warning level.
         */
        static final void logErrorAdvice(EvaluateJsRunnable runnable, String message, String[] options,
                                        JoinPoint joinPoint) {
            MifiLog.w(message, options);
        }

        /**
         * Throws its argument unchanged; the unchecked cast to T lets checked exceptions escape
         * without a throws clause, and the RuntimeException return type lets callers write throw
         * rethrow$(...) so the statement ends in a throw.
         */
        private <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    /**
     * Advice body that forwards message and options at info level.
     */
    static final void logWarnAdvice(WebHybridContext context, String message, String[] options, JoinPoint joinPoint) {
        MifiLog.i(message, options);
    }

    /**
     * Forwards at warning level.
     */
    static final void logErrorAdvice(WebHybridContext context, String message, String[] options, JoinPoint joinPoint) {
        MifiLog.w(message, options);
    }

    /**
     * Also forwards at warning level.
     */
    static final void logDebugAdvice(WebHybridContext context, String message, String[] options, JoinPoint joinPoint) {
        MifiLog.w(message, options);
    }

    /**
     * Forwards at debug level.
     */
    static final void logErrorCallAdvice(WebHybridContext context, String message, String[] options, JoinPoint joinPoint) {
        MifiLog.d(message, options);
    }

    static {
        // Descriptors must exist before any instance logs, so they are built when the class loads.
        WebHybridContext.initStaticParts();
    }

    /**
     * Each descriptor records a call to MifiLog w, d or i with (String message, String[] options);
     * the missing-view and missing-handler warnings share the same call shape.
     */
    private static void initStaticParts() {
        Factory factory = new Factory("WebHybridContext.java", WebHybridContext.class);
        viewUnavailableStaticPart = factory.makeSJP(JoinPoint.METHOD_CALL, factory.makeMethodSig("89", "w", "com.xiaomi.jr.common.utils.MifiLog", "java.lang.String:[Ljava.lang.String;", "message:options", "", "void"), 68);
        callbackFailedStaticPart = factory.makeSJP(JoinPoint.METHOD_CALL, factory.makeMethodSig("89", "d", "com.xiaomi.jr.common.utils.MifiLog", "java.lang.String:[Ljava.lang.String;", "message:options", "", "void"), 75);
        callbackStaticPart = factory.makeSJP(JoinPoint.METHOD_CALL, factory.makeMethodSig("89", "i", "com.xiaomi.jr.common.utils.MifiLog", "java.lang.String:[Ljava.lang.String;", "message:options", "", "void"), 95);
        handlerUnavailableStaticPart = factory.makeSJP(JoinPoint.METHOD_CALL, factory.makeMethodSig("89", "w", "com.xiaomi.jr.common.utils.MifiLog", "java.lang.String:[Ljava.lang.String;", "message:options", "", "void"), 100);
    }

    /**
     * @param hybridContextId UNIQUE identity of the context.
     */
    public WebHybridContext(int hybridContextId, Activity activity, Fragment fragment,
                            HybridInvoker invoker, WebView webView) {
        super(hybridContextId, activity, fragment, invoker);
        this.webView = webView;
    }

    @Override
    public void callback(HybridResponse hybridResponse, Object obj) {
        try {
            // The payload must be a String or null, since anything else fails this cast with
            // ClassCastException; a null or empty name sends nothing.
            if (TextUtils.isEmpty((String) obj)) {
                // ignore, no need to send callback
                return;
            }

            // Checked before posting, so a context with no registered view logs once and posts no
            // work.
            final WebView view = getWebView();
            if (view == null) {
                String[] options = new String[0];
                JoinPoint joinPoint = Factory.makeJP(viewUnavailableStaticPart, this, null,
                        "view is not available", options);
                MifiLogAspect aspect = MifiLogAspect.aspectOf();
                Object[] state = {this, "view is not available", options, joinPoint};
                aspect.aroundCallAutoTaggedMifiLog(new WebHelperCallA(state).linkClosureAndJoinPoint(4096));
                return;
            }

            // Everything below runs later in the posted task, so the registry is read at run time,
            // not at call time.
            ThreadUtils.post(() -> {
                try {
                    // Queuing needs both conditions: the id now maps to another context or none,
                    // and the captured view's progress is below 100, so its page has not finished
                    // loading. Example: id 7 was re-registered while the old page sits at 60, so
                    // the response is stored under 7 instead of run.
                    if (HybridContextRegistry.getContext(id) != this && view.getProgress() != 100) {
                        String msg = "hybrid callback " + obj
                                + " is failed since the attached view has been destroyed. originalId=" + id;
                        String[] options = new String[0];
                        JoinPoint joinPoint = Factory.makeJP(callbackFailedStaticPart, this, null, msg, options);
                        MifiLogAspect aspect = MifiLogAspect.aspectOf();
                        Object[] state = {this, msg, options, joinPoint};
                        aspect.aroundCallAutoTaggedMifiLog(
                                new WebHelperCallD(state).linkClosureAndJoinPoint(4096));

                        PendingCallback pc = new PendingCallback();
                        pc.result = hybridResponse;
                        pc.payload = obj;
                        // SparseArray.get gives null for an unknown key, so the first queued
                        // callback for an id creates its list and appends it under that key.
                        List<PendingCallback> list = pendingCallbacks.get(id);
                        if (list != null) {
                            list.add(pc);
                        } else {
                            list = new ArrayList<PendingCallback>();
                            list.add(pc);
                            pendingCallbacks.append(id, list);
                        }
                        return;
                    }

                    // With a null response the payload itself is the script, which log relies on.
                    String script = (String) obj;
                    if (hybridResponse != null) {
                        // If response is null, then just simple return current callbackName as script.
                        script = buildScriptCall(hybridResponse, script);
                    }

                    // obj is known non-empty here, so calling hashCode cannot fail; the hash tags
                    // this callback name in the log.
                    String info = "(" + obj.hashCode() + ")" + obj + ": " + hybridResponse;
                    String[] options = new String[0];
                    JoinPoint joinPoint = Factory.makeJP(callbackStaticPart, this, null, info, options);
                    MifiLogAspect aspect = MifiLogAspect.aspectOf();
                    Object[] state = {this, info, options, joinPoint};
                    aspect.aroundCallAutoTaggedMifiLog(
                            new WebHelperCallB(state).linkClosureAndJoinPoint(4096));

                    // WebView calls belong on the UI thread, hence the main handler; without one
                    // the script is dropped after a warning.
                    Handler handler = getMainHandler();
                    if (handler != null) {
                        handler.post(new EvaluateJsRunnable(script));
                    } else {
                        String[] handlerOptions = new String[0];
                        JoinPoint handlerJoinPoint = Factory.makeJP(handlerUnavailableStaticPart, this, null,
                                "main handler is not available", handlerOptions);
                        MifiLogAspect handlerAspect = MifiLogAspect.aspectOf();
                        Object[] handlerState = {this, "main handler is not available", handlerOptions, handlerJoinPoint};
                        handlerAspect.aroundCallAutoTaggedMifiLog(
                                new WebHelperCallC(handlerState).linkClosureAndJoinPoint(4096));
                    }
                } catch (Throwable undeclared$) {
                    throw rethrow$(undeclared$);
                }
            });
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    @Override
    public String getUrl() {
        Fragment f = getFragment();
        if (f instanceof WebFragment) {
            // Prefers the web fragment's current URL; any other fragment, or null, falls back to
            // the base implementation.
            return ((WebFragment) f).getCurrentUrl();
        }
        return super.getUrl();
    }

    public WebView getWebView() {
        // Resolves through the registry, so the result is the view of the context currently
        // registered under id, which may be another instance than this one, or null when none is
        // registered or that context was released.
        WebHybridContext context = (WebHybridContext) HybridContextRegistry.getContext(id);
        return context != null ? context.webView : null;
    }

    @Override
    public void log(String msg) {
        // Passes a null response so callback uses this statement itself as the script, e.g. msg
        // hello becomes console.log("[App] hello").
        callback(null, String.format("console.log(\"[App] %s\")",
                msg));
    }

    @Override
    public void release() {
        // Base release runs first, then the view reference is dropped so getWebView stops
        // returning it.
        super.release();
        webView = null;
    }

    /**
     * Wraps the response text as one single-quoted argument. Backslashes are doubled before quotes
     * are escaped, so the backslashes added for quotes are not doubled again. Example: name cb and
     * response text it's\x give cb('it\'s\\x');.
     */
    private String buildScriptCall(HybridResponse hybridResponse, String callbackName) {
        String script = "";
        // An empty callback name yields an empty script.
        if (TextUtils.isEmpty(callbackName)) {
            return script;
        } else {
            StringBuilder builder = new StringBuilder();
            builder.append(callbackName).append("('");
            builder.append(hybridResponse.toString().replace("\\", "\\\\").replace("'", "\\'"));
            builder.append("');");
            script = builder.toString();
        }
        return script;
    }

    /**
     * Same rethrow helper for the outer class, used by callback and by its posted lambda.
     */
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
