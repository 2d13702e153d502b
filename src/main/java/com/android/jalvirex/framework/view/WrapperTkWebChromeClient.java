/*
 * Fans out X5 web chrome callbacks from one client to an ordered list of extra clients registered
 * through addWrapperWebChromeClient. For most callbacks the base TkWebChromeClient handling runs
 * first, then each registered client in registration order, all with the same arguments. Callbacks
 * with a return value overwrite one local with each result, so the base result survives only when
 * the list is empty. JavaScript prompts differ: registered TkWebChromeClient instances are asked
 * through onJsPromptSub, and the first non-null answer confirms the prompt and ends the loop. The
 * list is the only state and is read by every callback, so a client registered late misses the
 * callbacks that came before it.
 */
package com.android.jalvirex.framework.view;

import com.android.thinkive.framework.view.MyWebView;
import com.android.thinkive.framework.view.TkWebChromeClient;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Message;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebStorage;
import com.tencent.smtt.sdk.WebView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Forwards every chrome client callback to the wrapped clients after the base handling;
 * for callbacks with a return value, the last wrapped client's result is returned.
 */
public class WrapperTkWebChromeClient extends TkWebChromeClient {

    /**
     * Clients in call order. Duplicates are allowed, so a client added twice gets each callback
     * twice. The field is not final, which is why onJsPrompt checks it for null, though no method
     * here reassigns it.
     */
    private ArrayList<com.tencent.smtt.sdk.WebChromeClient> mWrapperWebChromeClient = new ArrayList<com.tencent.smtt.sdk.WebChromeClient>();
    /**
     * Both constructors only pass their arguments to TkWebChromeClient, and the wrapper list
     * starts empty either way.
     */
    public WrapperTkWebChromeClient(Fragment fragment, Context context, MyWebView mMyWebView) {
        super(fragment, context,mMyWebView);
    }

    public WrapperTkWebChromeClient(Context context, MyWebView mMyWebView) {
        super(context, mMyWebView);
    }

    /**
     * Appends to the end, so later registrations run later and decide the result of returning
     * callbacks. There is no null check: a null entry would make the next forwarded callback throw
     * NullPointerException inside its loop.
     */
    void addWrapperWebChromeClient(com.tencent.smtt.sdk.WebChromeClient webChromeClient) {
        mWrapperWebChromeClient.add(webChromeClient);
        // Only TkWebChromeClient instances are given this wrapper through
        // setMasterTKWebChromeClient; other client types are added without it.
        if(webChromeClient instanceof TkWebChromeClient) {
            ((TkWebChromeClient)webChromeClient).setMasterTKWebChromeClient(this);
        }
    }

    @Override
    public Bitmap getDefaultVideoPoster() {
        // The base value is always computed but is overwritten by every client. Example: base
        // gives bitmap A and two clients give B then null, so null is returned.
        Bitmap defaultVideoPoster = super.getDefaultVideoPoster();
        for(com.tencent.smtt.sdk.WebChromeClient webChromeClient : mWrapperWebChromeClient) {
            defaultVideoPoster = webChromeClient.getDefaultVideoPoster();
        }
        return defaultVideoPoster;
    }

    @Override
    public View getVideoLoadingProgressView() {
        View videoLoadingProgressView = super.getVideoLoadingProgressView();
        for(com.tencent.smtt.sdk.WebChromeClient webChromeClient : mWrapperWebChromeClient) {
            videoLoadingProgressView = webChromeClient.getVideoLoadingProgressView();
        }
        return videoLoadingProgressView;
    }

    @Override
    public void getVisitedHistory(ValueCallback<String[]> callback) {
        // The same callback object goes to the base handler and to every client.
        super.getVisitedHistory(callback);
        for(com.tencent.smtt.sdk.WebChromeClient webChromeClient : mWrapperWebChromeClient) {
            webChromeClient.getVisitedHistory(callback);
        }
    }

    @Override
    public void onCloseWindow(WebView webView) {
        super.onCloseWindow(webView);
        for(com.tencent.smtt.sdk.WebChromeClient webChromeClient : mWrapperWebChromeClient) {
            webChromeClient.onCloseWindow(webView);
        }
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        // Example: base returns true and one registered client returns false, so false is returned
        // and the base answer is lost.
        boolean onConsoleMessage = super.onConsoleMessage(consoleMessage);
        for(com.tencent.smtt.sdk.WebChromeClient webChromeClient : mWrapperWebChromeClient) {
            onConsoleMessage = webChromeClient.onConsoleMessage(consoleMessage);
        }
        return onConsoleMessage;
    }

    @Override
    public boolean onCreateWindow(WebView webView, boolean isDialog, boolean isUserGesture, Message message) {
        // The same message is handed to the base handler and to each client, and the last client's
        // boolean is returned.
        boolean onCreateWindow = super.onCreateWindow(webView, isDialog, isUserGesture, message);
        for(com.tencent.smtt.sdk.WebChromeClient webChromeClient : mWrapperWebChromeClient) {
            onCreateWindow = webChromeClient.onCreateWindow(webView, isDialog, isUserGesture, message);
        }
        return onCreateWindow;
    }

    @Override
    public void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
        // All receivers share one quotaUpdater instance.
        super.onExceededDatabaseQuota(url, databaseIdentifier, quota, estimatedDatabaseSize, totalQuota, quotaUpdater);
        for(com.tencent.smtt.sdk.WebChromeClient webChromeClient : mWrapperWebChromeClient) {
            webChromeClient.onExceededDatabaseQuota(url, databaseIdentifier, quota, estimatedDatabaseSize, totalQuota, quotaUpdater);
        }
    }

    @Override
    public void onGeolocationPermissionsHidePrompt() {
        super.onGeolocationPermissionsHidePrompt();
        for(com.tencent.smtt.sdk.WebChromeClient webChromeClient : mWrapperWebChromeClient) {
            webChromeClient.onGeolocationPermissionsHidePrompt();
        }
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissionsCallback geolocationPermissionsCallback) {
        super.onGeolocationPermissionsShowPrompt(origin, geolocationPermissionsCallback);
        for(com.tencent.smtt.sdk.WebChromeClient webChromeClient : mWrapperWebChromeClient) {
            webChromeClient.onGeolocationPermissionsShowPrompt(origin, geolocationPermissionsCallback);
        }
    }

    @Override
    public void onHideCustomView() {
        super.onHideCustomView();
        for(com.tencent.smtt.sdk.WebChromeClient webChromeClient : mWrapperWebChromeClient) {
            webChromeClient.onHideCustomView();
        }
    }

    @Override
    public boolean onJsAlert(WebView webView, String url, String message, JsResult jsResult) {
        // The same jsResult goes to the base handler and every client; only the last client's
        // boolean reaches the caller.
        boolean onJsAlert = super.onJsAlert(webView, url, message, jsResult);
        for(com.tencent.smtt.sdk.WebChromeClient webChromeClient : mWrapperWebChromeClient) {
            onJsAlert = webChromeClient.onJsAlert(webView, url, message, jsResult);
        }
        return onJsAlert;
    }

    @Override
    public boolean onJsBeforeUnload(WebView webView, String url, String message, JsResult jsResult) {
        boolean onJsBeforeUnload = super.onJsBeforeUnload(webView, url, message, jsResult);
        for(com.tencent.smtt.sdk.WebChromeClient webChromeClient : mWrapperWebChromeClient) {
            onJsBeforeUnload = webChromeClient.onJsBeforeUnload(webView, url, message, jsResult);
        }
        return onJsBeforeUnload;
    }

    @Override
    public boolean onJsConfirm(WebView webView, String url, String message, JsResult jsResult) {
        boolean onJsConfirm = super.onJsConfirm(webView, url, message, jsResult);
        for(com.tencent.smtt.sdk.WebChromeClient webChromeClient : mWrapperWebChromeClient) {
            onJsConfirm = webChromeClient.onJsConfirm(webView, url, message, jsResult);
        }
        return onJsConfirm;
    }

    @Override
    public boolean onJsPrompt(WebView webView, String url, String message, String defaultValue, JsPromptResult jsPromptResult) {
        // With no registered client, only the base handler runs, and the method still returns true
        // whatever super returned.
        if (mWrapperWebChromeClient == null || mWrapperWebChromeClient.size() == 0) {
            super.onJsPrompt(webView, url, message, defaultValue, jsPromptResult);
        } else {
            // The first wrapped client that handles the prompt answers it; otherwise one fallback
            // answer is given after all clients have been asked.
            boolean unhandled = false;
            String errorResult = null;
            for (com.tencent.smtt.sdk.WebChromeClient webChromeClient : mWrapperWebChromeClient) {
                // Only TkWebChromeClient offers onJsPromptSub, so other client types cannot supply
                // the prompt's answer text.
                if (webChromeClient instanceof TkWebChromeClient) {
                    // a null result means the wrapped client did not handle the prompt
                    String result = ((TkWebChromeClient) webChromeClient).onJsPromptSub(webView, url, message, defaultValue, jsPromptResult);
                    if (result == null) {
                        // Falls back to the base prompt handling once, if no wrapped client
                        // handles the prompt.
                        unhandled = true;
                    } else {
                        // Example: with clients [T1 returning null, T2 returning a string, T3], T1
                        // sets unhandled, then T2 confirms its string and the method returns at
                        // once; T3 is never asked and the base handler does not run.
                        jsPromptResult.confirm(result);
                        return true;
                    }
                } else {
                    // clients that cannot handle prompts answer with an error result
                    JSONObject object = new JSONObject();
                    try {
                        object.put("error_no", "-1");
                        object.put("error_info", "调用失败");
                        object.put("results", new JSONArray());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    errorResult = object.toString();
                }
            }
            // unhandled takes precedence: with [non-Tk client, Tk client returning null], the base
            // handler answers and the error JSON is dropped.
            if (unhandled) {
                super.onJsPrompt(webView, url, message, defaultValue, jsPromptResult);
            } else if (errorResult != null) {
                // Reached only when every registered client is a non-Tk type.
                jsPromptResult.confirm(errorResult);
            }
        }
        // true is returned on every path, telling the engine the prompt is dealt with here rather
        // than by its default handling.
        return true;
    }

    @Override
    public boolean onJsTimeout() {
        // Same rule as the other returning callbacks: the last registered client's value wins.
        boolean onJsTimeout = super.onJsTimeout();
        for(com.tencent.smtt.sdk.WebChromeClient webChromeClient : mWrapperWebChromeClient) {
            onJsTimeout = webChromeClient.onJsTimeout();
        }
        return onJsTimeout;
    }

    @Override
    public void onProgressChanged(WebView webView, int newProgress) {
        super.onProgressChanged(webView, newProgress);
        for(com.tencent.smtt.sdk.WebChromeClient webChromeClient : mWrapperWebChromeClient) {
            webChromeClient.onProgressChanged(webView, newProgress);
        }
        // Runs after base handling and forwarding, and only for a MyWebView. Example: progress 80
        // leaves the loading view as it is, and 100 sets it to GONE. Nothing here makes the view
        // visible again.
        if (webView instanceof MyWebView) {
            MyWebView mMyWebView = (MyWebView) webView;
            if (newProgress >= 100){
                mMyWebView.setLoadingViewVisibily(View.GONE);
            }
        }
    }

    @Override
    public void onReachedMaxAppCacheSize(long requiredStorage, long quota, WebStorage.QuotaUpdater quotaUpdater) {
        // The same quotaUpdater is passed to the base handler and then to every client.
        super.onReachedMaxAppCacheSize(requiredStorage, quota, quotaUpdater);
        for(com.tencent.smtt.sdk.WebChromeClient webChromeClient : mWrapperWebChromeClient) {
            webChromeClient.onReachedMaxAppCacheSize(requiredStorage, quota, quotaUpdater);
        }
    }

    @Override
    public void onReceivedIcon(WebView webView, Bitmap bitmap) {
        super.onReceivedIcon(webView, bitmap);
        for(com.tencent.smtt.sdk.WebChromeClient webChromeClient : mWrapperWebChromeClient) {
            webChromeClient.onReceivedIcon(webView, bitmap);
        }
    }

    @Override
    public void onReceivedTitle(WebView webView, String title) {
        // Each client gets the title after the base handler, in registration order.
        super.onReceivedTitle(webView, title);
        for(com.tencent.smtt.sdk.WebChromeClient webChromeClient : mWrapperWebChromeClient) {
            webChromeClient.onReceivedTitle(webView, title);
        }
    }

    @Override
    public void onReceivedTouchIconUrl(WebView webView, String url, boolean precomposed) {
        super.onReceivedTouchIconUrl(webView, url, precomposed);
        for(com.tencent.smtt.sdk.WebChromeClient webChromeClient : mWrapperWebChromeClient) {
            webChromeClient.onReceivedTouchIconUrl(webView, url, precomposed);
        }
    }

    @Override
    public void onRequestFocus(WebView webView) {
        super.onRequestFocus(webView);
        for(com.tencent.smtt.sdk.WebChromeClient webChromeClient : mWrapperWebChromeClient) {
            webChromeClient.onRequestFocus(webView);
        }
    }

    @Override
    public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback customViewCallback) {
        // Unlike the other callbacks, the base onShowCustomView is not called, so with an empty
        // list this call does nothing here.
        for(com.tencent.smtt.sdk.WebChromeClient webChromeClient : mWrapperWebChromeClient) {
            webChromeClient.onShowCustomView(view, customViewCallback);
        }
    }

    @Override
    public void onShowCustomView(View view, int requestedOrientation, IX5WebChromeClient.CustomViewCallback customViewCallback) {
        // Also skips the base handler and only forwards, keeping the requested orientation for
        // each client.
        for(com.tencent.smtt.sdk.WebChromeClient webChromeClient : mWrapperWebChromeClient) {
            webChromeClient.onShowCustomView(view, requestedOrientation, customViewCallback);
        }
    }
}
