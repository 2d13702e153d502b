package com.syvonix.lib.applet.page.view.webview;

/** A web view of an applet page, known by its view id. */
public interface WebViewWrapper {

    /**
     * The id by which a page's web view is looked up.
     */
    int getViewId();

    /** The page that holds the web view. */
    interface WebViewListener {
        /** Whether the page is the one on top: only that page's web view takes touches. */
        boolean isPageOnTop();
    }
}
