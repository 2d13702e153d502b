package com.jalvirex.analytics;

import com.tencent.smtt.sdk.WebView;

/**
 * H5 页面事件统计：记录当前页面与缩放
 */
public class H5EventManager {
    private WebView mWebView;
    private float mScale = 1f;

    public void setWebView(WebView webView) {
        mWebView = webView;
    }

    public void onScaleChanged(WebView webView, float oldScale, float newScale) {
        // Compared by reference: only scale changes of the WebView set here are kept.
        if (webView == mWebView) mScale = newScale;
    }

    public float getScale() {
        return mScale;
    }
}
