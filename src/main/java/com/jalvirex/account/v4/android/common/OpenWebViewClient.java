/*
 * Hooks a WebView's loading callbacks. Page start, page finish and URL overrides are logged. A
 * load error swaps the page for a bundled error page chosen by network state, and an SSL error
 * cancels the load. shouldOverrideUrlLoading catches three URL substrings: one swallows the click,
 * one exits through JalvirexInitializer, and one reloads the address held in OpenWebFragment.url.
 * The stored Context is used only to check connectivity when an error arrives.
 */
package com.jalvirex.account.v4.android.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.util.NetWorkUtil;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.jalvirex.account.v4.android.ui.OpenWebFragment;
import com.jalvirex.fxc.open.base.tools.MyLogger;

@Deprecated
public class OpenWebViewClient extends WebViewClient {

    // 上下文
    private Context mContext;


    public OpenWebViewClient(Context context) {
        this.mContext = context;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        MyLogger.e("asos2", "onPageFinished == " + url);
        super.onPageFinished(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        MyLogger.e("asos2", "onPageStarted == " + url);
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // The prefix is always logged; a code not listed below (e.g. ERROR_BAD_URL) falls to
        // default and logs the prefix alone, while ERROR_TIMEOUT logs the prefix followed by
        // "Connection timed out".
        String errorString = "web页面异常了：";
        switch (errorCode) {
            case WebViewClient.ERROR_CONNECT:                           // 连接到服务器失败
                errorString += "Failed to connect to the server";
                break;
            case WebViewClient.ERROR_FILE_NOT_FOUND:                    // 文件请求失败
                errorString += "File not found";
                break;

            case WebViewClient.ERROR_HOST_LOOKUP:                       // 服务器或代理主机名查找失败
                errorString += "Server or proxy hostname lookup failed";
                break;
            case WebViewClient.ERROR_IO:                                // 读写服务器失败
                errorString += "Failed to read or write to the server";
                break;
            case WebViewClient.ERROR_TIMEOUT:                           // 请求超时
                errorString += "Connection timed out";
                break;
            case WebViewClient.ERROR_UNKNOWN:                           // 未知错误
                errorString += "Generic error";
                break;
            default:
                break;
        }

        MyLogger.e(errorString);
        // The replacement page depends on connectivity at this moment, not on errorCode: a timeout
        // while offline shows nowifi.html, the same timeout while online shows 404.html. Each load
        // is paired with SensorsDataAutoTrackHelper.loadUrl2 for the same address.
        try {
            if (!NetWorkUtil.isNetworkConnected(mContext)) {
                view.loadUrl("file:///android_asset/errorview/nowifi.html");
                SensorsDataAutoTrackHelper.loadUrl2(view, "file:///android_asset/errorview/nowifi.html");
            } else {
                view.loadUrl("file:///android_asset/errorview/404.html");
                SensorsDataAutoTrackHelper.loadUrl2(view, "file:///android_asset/errorview/404.html");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs after the replacement load is started, whether or not that step threw.
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // 证书校验失败时取消加载
        handler.cancel();
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        return super.shouldInterceptRequest(view, request);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        MyLogger.e("asos2", "shouldOverrideUrlLoading == " + url);
        // Checks run in order and the first matching substring wins; returning true tells the
        // WebView not to navigate to url itself.
        if (url.contains("javascripts:void(0)")) {
            return true;
        } else if (url.contains("fxc_kh_error_back")) {
            JalvirexInitializer.getInstance().exit();
            return true;
        } else if (url.contains("fxc_kh_error_reload")) {
            // OpenWebFragment.url is a static field read at click time, so the reload goes to
            // whatever address it holds then.
            String reloadUrl = OpenWebFragment.url;
            view.loadUrl(reloadUrl);
            SensorsDataAutoTrackHelper.loadUrl2(view, reloadUrl);
            return true;
        }
        // Any other URL is left to the base class's default handling.
        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        return super.shouldInterceptRequest(view, url);
    }
}
