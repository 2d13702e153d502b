package com.syvonix.lib.applet.page.view.webview;

import android.webkit.WebView;

/** What a FinWebViewClient tells the page about the loads of its web view. */
public final class WebViewClientCallback {

    private WebViewClientCallback() {
    }

    /**
     * Each call comes after the base WebViewClient has handled the same event.
     */
    public interface Listener {
        void doUpdateVisitedHistory(WebView view, String url, boolean isReload);

        void onPageStarted(WebView view, String url);

        void onPageFinished(WebView view, String url);

        /**
         * errorCode is the WebResourceError code as decimal text, for example "-2".
         */
        void onReceivedError(WebView view, String errorCode, boolean isMainFrame, String description);
    }
}
