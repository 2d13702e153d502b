/*
 * Extends the framework chrome client so page load progress and received titles, after the
 * parent's own handling, are also passed on to one optional WebPageEventListener. The listener is
 * set through the ErrorPageWebViewClient method and may stay null, in which case only the parent
 * behaviour runs.
 */
package com.jalvirex.fxc.open.base;

import android.content.Context;

import com.android.thinkive.framework.view.MyWebView;
import com.android.thinkive.framework.view.TkWebChromeClient;
import com.tencent.smtt.sdk.WebView;

public class OpenWebChromeClientX5 extends TkWebChromeClient implements ErrorPageWebViewClient {

    private WebPageEventListener webPageEventListener;



    public OpenWebChromeClientX5(Context ctx, MyWebView webView) {
        super(ctx, webView);
    }


    @Override
    public void onProgressChanged(WebView webView, int progress) {
        super.onProgressChanged(webView, progress);
        if (this.webPageEventListener != null) {
            this.webPageEventListener.onProgressChanged(progress);
        }
    }

    @Override
    public void onReceivedTitle(WebView webView, String title) {
        super.onReceivedTitle(webView, title);
        if (this.webPageEventListener != null) {
            this.webPageEventListener.onReceivedTitle(title);
        }
    }

    @Override
    public void setWebPageEventListener(WebPageEventListener webPageEventListener) {
        // Replaces any earlier listener; passing null stops forwarding.
        this.webPageEventListener = webPageEventListener;
    }

}
