/*
 * Wraps the platform WebViewClient so page start, page finish, load errors and URL navigation are
 * reported to one optional WebPageEventListener and to the static TKOpenPluginManager hooks. On a
 * load error it loads a local page from TKOpenPluginConfig.getErrorViewDir: nowifi.html when there
 * is no network, 404.html otherwise, each with a paddingTop query value. URL loading checks
 * special markers first: WebViewUtils has first choice, error-page back and reload links are
 * consumed and dispatched, and any other URL is reported and then left to default handling.
 */
package com.jalvirex.fxc.open.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;


import com.android.thinkive.framework.util.NetWorkUtil;
import com.android.jalvirex.framework.util.ScreenUtil;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.jalvirex.fxc.open.base.common.TKOpenPluginConfig;
import com.jalvirex.fxc.open.base.common.TKOpenPluginManager;
import com.jalvirex.fxc.open.base.tools.MyLogger;
import com.jalvirex.fxc.open.base.tools.StatusBarUtil;
import com.jalvirex.fxc.open.base.tools.WebViewUtils;

/**
 * 加上自动跟踪功能
 */
public class OpenWebViewClient extends WebViewClient implements ErrorPageWebViewClient {

    private WebPageEventListener webPageEventListener;
    private Context mContext;

    /**
     * Stays 0 unless isStatusBarModel is true, in which case it is the status bar height passed
     * through ScreenUtil.pxToDp and truncated to int; it becomes the paddingTop value of the error
     * page URL.
     */
    private int statusBarHeight = 0;

    public OpenWebViewClient(Context context, boolean isStatusBarModel) {
        mContext = context;
        if (isStatusBarModel) {
            statusBarHeight = (int) ScreenUtil.pxToDp(mContext, StatusBarUtil.getStatusBarHeight(mContext));
        }
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        MyLogger.e("asos2", "onPageFinished == " + url);
        // The parent runs first, then the listener, then the plugin manager.
        super.onPageFinished(webView, url);
        if (this.webPageEventListener != null) {
            this.webPageEventListener.onPageFinished(webView, url);
        }
        TKOpenPluginManager.onPageFinished(webView, url);
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
        MyLogger.e("asos2", "onPageStarted == " + url);
        super.onPageStarted(webView, url, bitmap);

        if (this.webPageEventListener != null) {
            this.webPageEventListener.onPageStarted(webView, url);
        }
        TKOpenPluginManager.onPageStarted(webView, url);
    }

    /**
     * The listener and the plugin manager hear about the error before the error page replaces the
     * current one.
     */
    @Override
    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        if (this.webPageEventListener != null) {
            webPageEventListener.onError(webView, errorCode, description, failingUrl);
        }
        TKOpenPluginManager.onError(webView, errorCode, description, failingUrl);

        // Only connect, file-not-found, host-lookup, IO, timeout and unknown errors add text after
        // the prefix; the other codes log the prefix alone.
        String message = "web页面异常了：";
        switch (errorCode) {
            case ERROR_AUTHENTICATION:
                break;               // 服务器或代理身份验证
            case ERROR_BAD_URL:
                break;                           // 无效的URL
            case ERROR_CONNECT:
                message += "Failed to connect to the server";
                break;                          // 无法连接到服务器
            case ERROR_FAILED_SSL_HANDSHAKE:
                break;               // 未能执行SSL握手
            case ERROR_FILE:
                break;                               // 一般文件错误
            case ERROR_FILE_NOT_FOUND:
                message += "File not found";
                break;                     // 文件未找到
            case ERROR_HOST_LOOKUP:
                message += "Server or proxy hostname lookup failed";
                break;                  // 服务器或地址查询错误
            case ERROR_IO:
                message += "Failed to read or write to the server";
                break;                               // 未能读取或发送服务器数据
            case ERROR_PROXY_AUTHENTICATION:
                break;             // 连接代理服务器的身份验证所需
            case ERROR_REDIRECT_LOOP:
                break;                     // 服务器或代理重定向太多次
            case ERROR_TIMEOUT:
                message += "Connection timed out";
                break;                                       // 连接超时
            case ERROR_TOO_MANY_REQUESTS:
                break;                  // 页面加载过程中产生太多的请求
            case ERROR_UNKNOWN:
                message += "Generic error";
                break;                                 // 一般性错误
            case ERROR_UNSUPPORTED_AUTH_SCHEME:
                break;         // 不支持的认证模式
            case ERROR_UNSUPPORTED_SCHEME:
                break;                 // 不支持的URI方案
            default:
                break;
        }
        MyLogger.e(message);

        // Connectivity chooses the page: offline with statusBarHeight 24 gives <error
        // dir>/nowifi.html?paddingTop=24px, and online gives the same address with 404.html.
        String url = TKOpenPluginConfig.getErrorViewDir();
        try {
            if (!NetWorkUtil.isNetworkConnected(mContext)) {
                url += "/nowifi.html?paddingTop=" + statusBarHeight + "px";
                webView.loadUrl(url);
                // The same URL is also passed to the SensorsDataAutoTrackHelper.loadUrl2 call.
                SensorsDataAutoTrackHelper.loadUrl2(webView, url);
            } else {
                url += "/404.html?paddingTop=" + statusBarHeight + "px";
                webView.loadUrl(url);
                SensorsDataAutoTrackHelper.loadUrl2(webView, url);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onReceivedError(webView, errorCode, description, failingUrl);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // On the platform WebViewClient the default handling cancels the load.
        super.onReceivedSslError(view,handler,error);
    }

    @Override
    public void setWebPageEventListener(WebPageEventListener webPageEventListener) {
        this.webPageEventListener = webPageEventListener;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest) {
        // Both interception overloads return what the parent returns and add no interception of
        // their own.
        return super.shouldInterceptRequest(webView, webResourceRequest);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
        return super.shouldInterceptRequest(webView, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        MyLogger.e("asos2", "shouldOverrideUrlLoading == " + url);

        // Links containing this exact marker are consumed with true, so the WebView does not
        // navigate to them.
        if (url.contains("javascripts:void(0)")) {
            return true;
        }

        // WebViewUtils gets first choice; when it handles the URL, neither the listener nor the
        // plugin manager is told.
        if (WebViewUtils.handleOverrideUrlLoading(mContext, url)) {
            return true;
        } else if (url.contains("fxc_kh_error_back") || url.contains("tk_web_error_back")) {
            if (this.webPageEventListener != null) {
                this.webPageEventListener.onErrorPageBack(webView);
            }
            TKOpenPluginManager.onErrorPageBack(webView);
            return true;
        } else if (url.contains("fxc_kh_error_reload") || url.contains("tk_web_error_reload")) {
            if (this.webPageEventListener != null) {
                this.webPageEventListener.onReload(webView);
            }
            TKOpenPluginManager.onReload(webView);
            return true;
        } else if (this.webPageEventListener != null) {
            this.webPageEventListener.onUrlLoading(webView, url);
        }
        TKOpenPluginManager.onUrlLoading(webView, url);
        // For ordinary URLs the parent's return value decides whether the WebView loads the URL
        // itself.
        return super.shouldOverrideUrlLoading(webView, url);
    }


}
