/*
 * WebView that passes each scroll change to one optional listener after the WebView has handled
 * it. On some devices it is built from a substituted context. All three constructors send their
 * context through the same device check before calling the superclass.
 */
package com.xiaomi.jr.web;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebView;

public class ObservableWebView extends WebView {

    private OnScrollChangedListener scrollListener;

    public ObservableWebView(Context context) {
        super(wrapContextForVivo(context));
    }

    /**
     * Swaps in a context made from a fresh default Configuration only when the manufacturer string
     * contains vivo, in any letter case, and the API level is 21 or 22. For example, SDK_INT 22
     * passes and 23 does not. In every other case the caller's context is returned unchanged.
     */
    private static Context wrapContextForVivo(Context context) {
        if (Build.MANUFACTURER.toLowerCase().contains("vivo") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Configuration configuration = new Configuration();
            return context.createConfigurationContext(configuration);
        }
        return context;
    }

    public ObservableWebView(Context context, AttributeSet attrs) {
        super(wrapContextForVivo(context), attrs);
    }

    public ObservableWebView(Context context, AttributeSet attrs, int defStyle) {
        super(wrapContextForVivo(context), attrs, defStyle);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The listener is optional, so with none set scrolling behaves as in a plain WebView.
        if (null != scrollListener) {
            scrollListener.onScrollChanged(l, t, oldl, oldt);
        }
    }

    /**
     * Impliment in the activity/fragment/view that you want to listen to the webview
     */
    public static interface OnScrollChangedListener {
        void onScrollChanged(int l, int t, int oldl, int oldt);
    }

    /**
     * Only one listener is kept: a new call replaces the old one, and passing null stops the
     * forwarding.
     */
    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        scrollListener = listener;
    }
}
