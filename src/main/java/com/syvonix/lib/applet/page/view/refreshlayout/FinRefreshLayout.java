package com.syvonix.lib.applet.page.view.refreshlayout;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.syvonix.lib.applet.page.view.refresh.PageHeader;

/**
 * Pull-down refresh of an applet page: while enabled, pulling the content down past the header's
 * height and letting go starts a refresh, which holds the header open until stopRefresh.
 */
public class FinRefreshLayout extends FrameLayout {

    public interface OnRefreshListener {
        /** manual: the user pulled; otherwise the page asked for the refresh. */
        void onRefresh(boolean manual);
    }

    private final int touchSlop;
    private final int headerHeight;
    private PageHeader header;
    private View content;
    private OnRefreshListener onRefreshListener;
    private boolean refreshing;
    private boolean dragging;
    private float downY;
    private float downX;
    private ValueAnimator animator;

    public FinRefreshLayout(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // 56dp serves both as the header's height and as the pull distance that starts a refresh.
        headerHeight = (int) (56 * context.getResources().getDisplayMetrics().density);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    public void setHeader(PageHeader header) {
        if (this.header instanceof View) {
            removeView((View) this.header);
        }
        this.header = header;
        if (header instanceof View) {
            // Index 0 puts the header under the content, which covers it until the content moves
            // down.
            addView((View) header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight));
        }
    }

    public PageHeader getHeader() {
        return header;
    }

    public void setContent(View content) {
        if (this.content != null) {
            removeView(this.content);
        }
        this.content = content;
        // Added after the header, so it draws over it.
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /** Opens the header and starts a refresh that the page asked for; false closes it. */
    public void setRefreshing(boolean refreshing) {
        if (!refreshing) {
            stopRefresh();
        } else if (!this.refreshing) {
            startRefresh(false);
        }
    }

    public void stopRefresh() {
        refreshing = false;
        // Also runs for a pull released short, so onReset follows every drag that did not refresh.
        moveTo(0);
        if (header != null) {
            header.onReset();
        }
    }

    private void startRefresh(boolean manual) {
        refreshing = true;
        moveTo(headerHeight);
        if (header != null) {
            header.onRefreshing();
        }
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh(manual);
        }
    }

    private void moveTo(float offset) {
        if (content == null) {
            return;
        }
        // The running animation is cancelled first so two animations never fight over the offset.
        if (animator != null) {
            animator.cancel();
        }
        // Starts from the current offset, so a half pull or an interrupted animation moves on
        // smoothly over 200 ms.
        animator = ValueAnimator.ofFloat(content.getTranslationY(), offset).setDuration(200);
        animator.addUpdateListener(a -> setOffset((Float) a.getAnimatedValue()));
        animator.start();
    }

    private void setOffset(float offset) {
        content.setTranslationY(offset);
        // No onPull while refreshing, so the header keeps its refreshing state; with an 84 px
        // header an offset of 42 gives 0.5.
        if (header != null && !refreshing) {
            header.onPull(offset / headerHeight);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // No drag starts while disabled, while refreshing or without content, and children then
        // get touches as usual.
        if (!isEnabled() || refreshing || content == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                // A drag needs a downward move beyond the touch slop that is also more vertical
                // than horizontal; upward and sideways moves stay with the content.
                if (dy > touchSlop && dy > Math.abs(ev.getX() - downX)) {
                    dragging = true;
                }
                break;
            default:
                break;
        }
        // Once true, the rest of the gesture goes to onTouchEvent.
        return dragging;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // The content follows at half the finger's distance: a 200 px pull moves it 100
                // px, and never above 0.
                setOffset(Math.max(0f, (ev.getY() - downY) / 2));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // Only a release at or past the header height refreshes; a cancel or a shorter
                // pull springs back.
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && content.getTranslationY() >= headerHeight) {
                    startRefresh(true);
                } else {
                    stopRefresh();
                }
                return true;
            default:
                return true;
        }
    }
}
