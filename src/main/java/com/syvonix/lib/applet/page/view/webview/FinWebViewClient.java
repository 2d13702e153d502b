package com.syvonix.lib.applet.page.view.webview;

import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.syvonix.lib.applet.config.AppConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * The web view client of an applet page: it serves the applet's "finfile://" files from their
 * folders and tells its listener of the page's loads.
 */
public class FinWebViewClient extends WebViewClient {

    private static final String FIN_FILE = "finfile://";

    private final AppConfig appConfig;
    private final WebViewClientCallback.Listener listener;

    public FinWebViewClient(AppConfig appConfig, WebViewClientCallback.Listener listener) {
        this.appConfig = appConfig;
        this.listener = listener;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        String url = request.getUrl().toString();
        if (!url.startsWith(FIN_FILE)) {
            return super.shouldInterceptRequest(view, request);
        }
        File file = new File(appConfig.getFinFileAbsolutePath(view.getContext(), Uri.decode(url)));
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url));
        try {
            return new WebResourceResponse(mime, null, new FileInputStream(file));
        } catch (IOException e) {
            return new WebResourceResponse(mime, null, 404, "Not Found", null, null);
        }
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        super.doUpdateVisitedHistory(view, url, isReload);
        listener.doUpdateVisitedHistory(view, url, isReload);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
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
        listener.onReceivedError(view, String.valueOf(error.getErrorCode()), request.isForMainFrame(),
                String.valueOf(error.getDescription()));
    }
}
