/*
 * Subclasses TkWebChromeClient, passing the context and web view straight to its constructor and
 * adding no behavior.
 */
package com.jalvirex.account.v4.android.ui;

import android.content.Context;

import com.android.thinkive.framework.view.MyWebView;
import com.android.thinkive.framework.view.TkWebChromeClient;

public class OpenWebChromeClient extends TkWebChromeClient {
    public OpenWebChromeClient(Context context, MyWebView webView) {
        super(context, webView);
    }
}
