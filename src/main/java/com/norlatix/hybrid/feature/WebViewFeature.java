/*
 * Handles the synchronous "clearHistory" web action by clearing the back/forward history of the
 * WebView that sent the request. The clear is posted to the activity's UI thread, so code 0 is
 * returned before the history is actually cleared. Unknown actions and a missing activity both
 * answer with code 200 and a message.
 */
package com.norlatix.hybrid.feature;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import braneto.hybrid.HybridFeature;
import braneto.hybrid.Request;
import braneto.hybrid.Response;

/**
 * 操作WebView
 */
public class WebViewFeature implements HybridFeature {

    private static final String TAG = "NorlatixWeb_WebView";

    private static final String ACTION_CLEAR_HISTORY = "clearHistory";

    @Override
    public Mode getInvocationMode(Request request) {
        return Mode.SYNC;
    }

    @Override
    public Response invoke(Request request) {
        Response response;
        String action = request.getAction();
        if (TextUtils.equals(action, ACTION_CLEAR_HISTORY)) {
            response = clearWebViewHistory(request);
        } else {
            response = new Response(200, "action not support: " + action);
        }

        return response;
    }

    private Response clearWebViewHistory(Request request) {
        final WebView webView = request.getView();
        Activity activity = request.getNativeInterface().getActivity();
        if (activity == null) {
            return new Response(200, "activity not available");
        }
        // WebView methods must run on the UI thread. The view is captured before posting and
        // checked for null only when the task runs.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "history cleared");
                if (webView != null) {
                    webView.clearHistory();
                }
            }
        });
        return new Response(0);
    }
}
