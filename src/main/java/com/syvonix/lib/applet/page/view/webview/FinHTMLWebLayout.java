package com.syvonix.lib.applet.page.view.webview;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.syvonix.lib.applet.api.ApiService;
import com.syvonix.lib.applet.config.AppConfig;
import com.syvonix.lib.applet.interfaces.IBridge;
import com.syvonix.lib.applet.model.Event;

import org.json.JSONObject;

import java.util.Map;

/**
 * The web-view component of an applet page: an ordinary web page shown over the page, whose JS
 * calls the applet's APIs through the page's API dispatch and sends its messages to the page.
 */
public class FinHTMLWebLayout extends FrameLayout implements IBridge {

    /** The request code of the file chooser of the page's file inputs. */
    public static final int REQUEST_CODE_FILE_CHOOSER = 0x4657;

    public interface HtmlWebLayoutListener {
        void onLayoutChanged();

        void onReceivedTitle(String title);
    }

    private final ApiService apiService;
    private final AppWebView pageWebView;
    private final HtmlWebLayoutListener listener;
    private final FinWebView webView;
    private final ProgressBar progressBar;
    private boolean needClearWebViewHistory;
    private ValueCallback<Uri[]> filePathCallback;

    public FinHTMLWebLayout(Context context, AppConfig appConfig, ApiService apiService, AppWebView pageWebView,
                            HtmlWebLayoutListener listener) {
        super(context);
        this.apiService = apiService;
        this.pageWebView = pageWebView;
        this.listener = listener;
        webView = new FinWebView(context) {
            @Override
            public String tag() {
                return "HTMLWebView";
            }
        };
        webView.setJsHandler(this);
        webView.setWebViewClient(new FinWebViewClient(appConfig, new WebViewClientCallback.Listener() {
            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                if (needClearWebViewHistory) {
                    view.clearHistory();
                    needClearWebViewHistory = false;
                }
            }

            @Override
            public void onPageStarted(WebView view, String url) {
                progressBar.setVisibility(VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(GONE);
            }

            @Override
            public void onReceivedError(WebView view, String errorCode, boolean isMainFrame, String description) {
                if (isMainFrame) {
                    progressBar.setVisibility(GONE);
                }
            }
        }));
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (title != null) {
                    listener.onReceivedTitle(title);
                }
            }

            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
                if (!(getContext() instanceof Activity)) {
                    return false;
                }
                if (filePathCallback != null) {
                    filePathCallback.onReceiveValue(null);
                }
                filePathCallback = callback;
                try {
                    ((Activity) getContext()).startActivityForResult(params.createIntent(), REQUEST_CODE_FILE_CHOOSER);
                } catch (ActivityNotFoundException e) {
                    filePathCallback = null;
                    return false;
                }
                return true;
            }
        });
        addView(webView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        progressBar.setVisibility(GONE);
        addView(progressBar, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public FinWebView getWebView() {
        return webView;
    }

    public String getUrl() {
        return webView.getUrl();
    }

    public String getUserAgent() {
        return webView.getSettings().getUserAgentString();
    }

    /** Shows the layout with the page at url, asked for with the given headers (none when null). */
    public void loadUrl(String url, Map<String, String> headers) {
        setVisibility(VISIBLE);
        if (headers == null) {
            webView.loadUrl(url);
        } else {
            webView.loadUrl(url, headers);
        }
    }

    public void loadUrl(String url) {
        loadUrl(url, null);
    }

    public void setNeedClearWebViewHistory(boolean need) {
        needClearWebViewHistory = need;
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    /** Goes back in the shown page's history; false when there is nothing to go back to. */
    public boolean handleBackPress() {
        if (isShowing() && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    public void evaluateJavascript(String script, ValueCallback<String> callback) {
        webView.evaluateJavascript(script.startsWith("javascript:") ? script.substring("javascript:".length()) : script,
                callback);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_FILE_CHOOSER || filePathCallback == null) {
            return;
        }
        filePathCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
        filePathCallback = null;
    }

    @Override
    public void setVisibility(int visibility) {
        boolean changed = visibility != getVisibility();
        super.setVisibility(visibility);
        if (changed && listener != null) {
            listener.onLayoutChanged();
        }
    }

    // region IBridge: the calls of the web page's JS
    @Override
    public void invoke(String event, String params, String callbackId) {
        post(() -> apiService.invokeApi(new Event(event, params, callbackId), this));
    }

    @Override
    public String invoke(String event, String params) {
        return apiService.invokeSyncApi(new Event(event, params));
    }

    @Override
    public void publish(String event, String params, String viewIds) {
        // The web page's event and params go in as quoted strings, so none of its text runs as script;
        // the params are parsed back from their JSON
        pageWebView.loadJavaScript(String.format("javascript:FinChatJSBridge.subscribeHandler(%s,JSON.parse(%s))",
                JSONObject.quote(event), JSONObject.quote(String.valueOf(params))));
    }

    @Override
    public void webInvoke(String event, String params, String viewIds) {
        invoke(event, params, viewIds);
    }

    @Override
    public void webPublish(String event, String params, String viewIds) {
        publish(event, params, viewIds);
    }

    @Override
    public void callback(String callbackId, String params) {
        webView.loadJavaScript(String.format("javascript:FinChatJSBridge.invokeCallbackHandler(%s,%s)", callbackId, params));
    }

    @Override
    public void webCallback(String callbackId, String result) {
        callback(callbackId, result);
    }
    // endregion
}
