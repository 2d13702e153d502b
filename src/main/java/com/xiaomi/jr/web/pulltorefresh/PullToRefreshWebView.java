/*
 * Pull-to-refresh container whose scrolling child is an ObservableWebView; the base class does the
 * pull handling and asks this subclass only for the child view and whether a pull may start.
 */
package com.xiaomi.jr.web.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;

import com.xiaomi.jr.base.pulltorefresh.PullToRefreshBase;
import com.xiaomi.jr.web.ObservableWebView;

public class PullToRefreshWebView extends PullToRefreshBase<ObservableWebView> {

    public PullToRefreshWebView(Context context) {
        this(context, null);
    }

    public PullToRefreshWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullToRefreshWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected boolean isReadyForPull() {
        // A pull may start only while the page sits at its very top; at scrollY 40, for example,
        // this returns false.
        return getRefreshableView().getScrollY() == 0;
    }

    @Override
    protected ObservableWebView createRefreshableView(Context context, AttributeSet attrs) {
        return new ObservableWebView(context);
    }
}
