package com.syvonix.lib.applet.page.view.webview;

import android.app.Activity;

import com.syvonix.lib.applet.client.FinAppProcessClient;

/** Makes the page web views of the applet screen of this process. */
public class WebViewFactory {

    /**
     * Each web view is built on the applet activity as its context, so this works only while that
     * screen exists; otherwise it throws IllegalStateException.
     */
    public AppWebView obtainWebView() {
        Activity activity = FinAppProcessClient.INSTANCE.getAppletProcessActivity();
        if (activity == null) {
            throw new IllegalStateException("No applet screen in this process");
        }
        return new AppWebView(activity);
    }
}
