package com.syvonix.lib.applet.page.view.webview;

import android.graphics.Bitmap;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.syvonix.lib.applet.config.AppConfig;
import com.syvonix.lib.applet.utils.FinFileResourceUtil;

/**
 * The web view client of an applet page: it serves the applet's "finfile://" files from their
 * folders and tells its listener of the page's loads.
 */
public class FinWebViewClient extends WebViewClient {

    private final WebViewClientCallback.Listener listener;

    /** appConfig: the page's; its "finfile://" files are those of the running applet (FinFileResourceUtil). */
    public FinWebViewClient(AppConfig appConfig, WebViewClientCallback.Listener listener) {
        this.listener = listener;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        WebResourceResponse file = FinFileResourceUtil.getFinFileResource(view.getContext(), request.getUrl().toString());
        return file != null ? file : super.shouldInterceptRequest(view, request);
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        super.doUpdateVisitedHistory(view, url, isReload);
        listener.doUpdateVisitedHistory(view, url, isReload);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // The favicon is not passed on; the listener only gets the view and URL.
        listener.onPageStarted(view, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        listener.onPageFinished(view, url);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        // A null description becomes the text "null", not an exception. isForMainFrame lets the
        // listener tell a failed page from a failed image or script.
        listener.onReceivedError(view, String.valueOf(error.getErrorCode()), request.isForMainFrame(),
                String.valueOf(error.getDescription()));
    }
}
