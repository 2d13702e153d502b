package com.syvonix.lib.applet.page.view.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.syvonix.lib.applet.client.FinAppTrace;
import com.syvonix.lib.applet.interfaces.IBridge;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * A web view of the applet (its service or one of its pages): it has a view id unique in the
 * process, runs JavaScript on the main thread and hands the calls of the applet's JS to its
 * IBridge through the JS object {@link #JS_INTERFACE}.
 */
public abstract class FinWebView extends WebView {

    /** The name the applet's JS reaches the bridge under. */
    public static final String JS_INTERFACE = "__fcjs_bridge";

    /**
     * Shared across the process and atomic, so instances made on any thread get distinct ids
     * starting at 1.
     */
    private static final AtomicInteger NEXT_VIEW_ID = new AtomicInteger(1);

    /**
     * Taken at construction, so every instance, anonymous subclasses included, gets the next id.
     */
    private final int viewId = NEXT_VIEW_ID.getAndIncrement();

    private OnScrollListener onScrollListener;

    @SuppressLint("SetJavaScriptEnabled")
    public FinWebView(Context context) {
        super(context);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
    }

    /** The log tag of this kind of web view. */
    public abstract String tag();

    public int getViewId() {
        return viewId;
    }

    /** Hands the calls of the applet's JS in this view to the bridge. */
    @SuppressLint({"JavascriptInterface", "AddJavascriptInterface"})
    public void setJsHandler(IBridge bridge) {
        // Each call adds an interface under the same name, replacing any earlier one; pages see it
        // from their next load.
        addJavascriptInterface(new JsInterface(bridge), JS_INTERFACE);
    }

    /** Runs "javascript:..." (or plain) script text in this view, on the main thread. */
    public void loadJavaScript(String js) {
        // "javascript:alert(1)" runs as "alert(1)".
        String script = js.startsWith("javascript:") ? js.substring("javascript:".length()) : js;
        // evaluateJavascript must run on the main thread, so calls from other threads are posted
        // to it.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            evaluateJavascript(script, null);
        } else {
            post(() -> evaluateJavascript(script, null));
        }
    }

    public void setOnScrollListener(OnScrollListener listener) {
        onScrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        super.onScrollChanged(x, y, oldX, oldY);
        if (onScrollListener != null) {
            onScrollListener.onScrollChanged(x, y, oldX, oldY);
        }
    }

    public void setScrollBarEnabled(boolean vertical, boolean horizontal) {
        setVerticalScrollBarEnabled(vertical);
        setHorizontalScrollBarEnabled(horizontal);
    }

    /** Told where the content scrolled to. */
    public interface OnScrollListener {
        void onScrollChanged(int x, int y, int oldX, int oldY);
    }

    /** What the applet's JS may call: the IBridge methods. */
    private final class JsInterface {
        private final IBridge bridge;

        JsInterface(IBridge bridge) {
            this.bridge = bridge;
        }

        /**
         * These methods are called on a WebView background thread, not the main thread.
         */
        @JavascriptInterface
        public void invoke(String event, String params, String callbackId) {
            bridge.invoke(event, params, callbackId);
        }

        @JavascriptInterface
        public String invokeSync(String event, String params) {
            // An exception is logged here and the JS call gets null instead of the error.
            try {
                return bridge.invoke(event, params);
            } catch (Exception e) {
                FinAppTrace.d(tag(), "invokeSync " + event + ": " + e);
                return null;
            }
        }

        @JavascriptInterface
        public void publish(String event, String params, String viewIds) {
            bridge.publish(event, params, viewIds);
        }

        @JavascriptInterface
        public void webInvoke(String event, String params, String viewIds) {
            bridge.webInvoke(event, params, viewIds);
        }

        @JavascriptInterface
        public void webPublish(String event, String params, String viewIds) {
            bridge.webPublish(event, params, viewIds);
        }
    }
}
