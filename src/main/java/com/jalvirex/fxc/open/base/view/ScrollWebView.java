package com.jalvirex.fxc.open.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.jalvirex.fxc.open.base.tools.MyLogger;

/**
 * WebView that reports scrolling to a single listener, split into reaching the bottom, reaching
 * the top, or ordinary scrolling.
 */
public class ScrollWebView extends WebView {
    public ScrollWebView(Context context) {
        super(context);
    }

    public ScrollWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 根据滚动位置分发到底端、到顶端或普通滑动事件
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener == null) {
            return;
        }
        int contentHeight = getContentHeight();
        float scale = getScale();
        int webViewHeight = getHeight();
        int webScrollY = getScrollY();
        // The bottom test compares whole pixels: content height in CSS pixels times the zoom
        // scale, rounded down, must be reached by visible height plus scroll offset. For example,
        // 1000 * 1.5 = 1500 matches when height 800 plus scrollY 700 reaches it.
        if (getHeight() + getScrollY() >= (int) Math.floor(contentHeight * scale)) {
            MyLogger.e("webview已经处于底端");
            listener.onPageEnd(l, t, oldl, oldt);
        } else if (getScrollY() == 0) {
            listener.onPageTop(l, t, oldl, oldt);
        } else {
            listener.onScrollChanged(l, t, oldl, oldt);
        }
    }

    //设置webview向下滑动的监听
    public OnScrollChangeListener listener;

    public void setMyOnScrollChangeListener(OnScrollChangeListener listener) {
        this.listener = listener;
    }

    public interface OnScrollChangeListener {
        void onPageEnd(int l, int t, int oldl, int oldt);

        void onPageTop(int l, int t, int oldl, int oldt);

        void onScrollChanged(int l, int t, int oldl, int oldt);
    }
}
