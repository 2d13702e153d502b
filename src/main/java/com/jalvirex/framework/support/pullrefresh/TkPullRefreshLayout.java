package com.jalvirex.framework.support.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.jalvirex.framework.support.pullrefresh.api.RefreshKernel;
import com.jalvirex.framework.support.pullrefresh.api.RefreshLayout;
import com.jalvirex.framework.support.pullrefresh.constant.RefreshState;
import com.jalvirex.framework.support.pullrefresh.listener.OnRefreshListener;

/**
 * 下拉刷新：内容已滚到顶部时向下拖过阈值并松手，回调 onRefresh
 */
public class TkPullRefreshLayout extends FrameLayout implements RefreshLayout, RefreshKernel {
    private final int mTouchSlop;
    /**
     * 80 dp in pixels, e.g. 240 px at density 3; the pull must reach this distance from the down
     * point on release.
     */
    private final float mTriggerDistance;
    private boolean mEnableRefresh = true;
    private boolean mEnableNestedScroll = true;
    private OnRefreshListener mListener;
    private RefreshState mState = RefreshState.None;
    private float mDownY;

    public TkPullRefreshLayout(Context context) {
        this(context, null);
    }

    public TkPullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mTriggerDistance = 80 * context.getResources().getDisplayMetrics().density;
    }

    public RefreshState getState() {
        return mState;
    }

    /**
     * Only the first child is checked; having no child counts as being at the top.
     */
    private boolean contentAtTop() {
        View content = getChildCount() > 0 ? getChildAt(0) : null;
        return content == null || !canScrollUp(content);
    }

    /**
     * Recurses through all descendants, so any nested view that can still scroll up blocks the
     * pull.
     */
    private static boolean canScrollUp(View view) {
        if (view.canScrollVertically(-1)) return true;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (canScrollUp(group.getChildAt(i))) return true;
            }
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // No interception while disabled or refreshing, so the children keep getting the touches.
        if (!mEnableRefresh || mState == RefreshState.Refreshing) return false;
        // The down point is recorded here because the down event goes on to the child, not to
        // onTouchEvent.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) mDownY = ev.getY();
        // Take over only on a downward move beyond the touch slop while the content is at the top.
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && ev.getY() - mDownY > mTouchSlop && contentAtTop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mEnableRefresh) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                // Returning true on down keeps the rest of the gesture coming here.
                return true;
            case MotionEvent.ACTION_MOVE:
                mState = RefreshState.PullDownToRefresh;
                return true;
            case MotionEvent.ACTION_UP:
                // Measured from the down point, so the slop already moved counts toward the 80 dp.
                if (ev.getY() - mDownY >= mTriggerDistance) {
                    mState = RefreshState.Refreshing;
                    if (mListener != null) mListener.onRefresh(this);
                } else {
                    mState = RefreshState.None;
                }
                return true;
            default:
                // Cancel and other actions reset the state without refreshing.
                mState = RefreshState.None;
                return true;
        }
    }

    @Override
    public RefreshLayout setEnableRefresh(boolean enabled) {
        mEnableRefresh = enabled;
        return this;
    }

    @Override
    public RefreshLayout setEnableNestedScroll(boolean enabled) {
        mEnableNestedScroll = enabled;
        return this;
    }

    @Override
    public boolean isEnableLoadMore() {
        return false;
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
        return this;
    }

    @Override
    public RefreshLayout finishRefresh() {
        // Only the state changes; once it is no longer Refreshing, touches can be intercepted
        // again.
        mState = RefreshState.RefreshFinish;
        return this;
    }

    @Override
    public RefreshLayout getRefreshLayout() {
        return this;
    }
}
