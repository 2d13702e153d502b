package com.syvonix.lib.applet.page;

import com.syvonix.lib.applet.interfaces.IBridge;
import com.syvonix.lib.applet.page.view.webview.AppWebView;

/**
 * The bridge of a page web view: the page JS's invoke and publish calls go to the page (its
 * listener), and callbacks go back into the page JS.
 */
public class WebViewBridge implements IBridge {

    public interface BridgeListener {
        void onInvoke(AppWebView child, String event, String params, String callbackIds);

        void onPublish(AppWebView child, String event, String params, String viewIds);
    }

    private final AppWebView webView;
    private BridgeListener listener;

    public WebViewBridge(AppWebView webView) {
        this.webView = webView;
    }

    public void setListener(BridgeListener listener) {
        this.listener = listener;
    }

    @Override
    public void invoke(String event, String params, String callbackId) {
        BridgeListener l = listener;
        if (l != null) {
            webView.post(() -> l.onInvoke(webView, event, params, callbackId));
        }
    }

    /** The page layer has no synchronous APIs: those are the service's. */
    @Override
    public String invoke(String event, String params) {
        return null;
    }

    @Override
    public void publish(String event, String params, String viewIds) {
        webView.post(() -> {
            webView.onPublished(event);
            BridgeListener l = listener;
            if (l != null) {
                l.onPublish(webView, event, params, viewIds);
            }
        });
    }

    @Override
    public void webInvoke(String event, String params, String viewIds) {
        invoke(event, params, viewIds);
    }

    @Override
    public void webPublish(String event, String params, String viewIds) {
        publish(event, params, viewIds);
    }

    @Override
    public void callback(String callbackId, String params) {
        webView.loadJavaScript(String.format("javascript:FinChatJSBridge.invokeCallbackHandler(%s,%s)", callbackId, params));
    }

    @Override
    public void webCallback(String callbackId, String result) {
        webView.loadJavaScript(String.format("javascript:FinChatJSBridge.webInvokeCallbackHandler(%s,%s)", callbackId, result));
    }
}
