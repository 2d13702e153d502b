/*
 * A FinWebView subclass that only overrides tag(); construction goes straight to the parent.
 */
package com.syvonix.lib.applet.page.service;

import android.content.Context;

import com.syvonix.lib.applet.page.view.webview.FinWebView;

public class ServiceWebView extends FinWebView {

    public ServiceWebView(Context context) {
        super(context);
    }

    @Override
    public String tag() {
        return "ServiceWebView";
    }

}
