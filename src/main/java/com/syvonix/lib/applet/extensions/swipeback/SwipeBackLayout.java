package com.syvonix.lib.applet.extensions.swipeback;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.customview.widget.ViewDragHelper;

/**
 * A layout whose content can be dragged away to the right from its left edge, like the back
 * gesture of a page: released past a third of the width (or flung), the content slides out and the
 * swipe goes back (to the intercept callback when it takes it, else to the attached helper);
 * otherwise it slides back in place.
 */
public class SwipeBackLayout extends FrameLayout {

    /** Lets the page take a swipe itself (e.g. to close something shown over it). */
    public interface SwipeBackCallback {
        boolean canSwipe();

        void onSwipeBack();
    }

    private final ViewDragHelper dragHelper;
    private View contentView;
    private SwipeBackHelper helper;
    private SwipeBackCallback interceptCallback;
    private boolean enableGesture = true;

    public SwipeBackLayout(Context context) {
        this(context, null);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragHelper = ViewDragHelper.create(this, new DragCallback());
        dragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT);
    }

    /** The view that the gesture moves. */
    public void setContentView(View view) {
        contentView = view;
    }

    public void setSwipeBackInterceptCallback(SwipeBackCallback callback) {
        interceptCallback = callback;
    }

    public void attachSwipeBackHelper(SwipeBackHelper helper) {
        this.helper = helper;
    }

    public void detachSwipeBackHelper(SwipeBackHelper helper) {
        if (this.helper == helper) {
            this.helper = null;
        }
    }

    public void setEnableGesture(boolean enable) {
        enableGesture = enable;
    }

    /** Whether the gesture may start now. */
    public boolean canSwipeBack() {
        return enableGesture && contentView != null && (helper != null || interceptCallback != null);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!canSwipeBack()) {
            return super.onInterceptTouchEvent(ev);
        }
        try {
            return dragHelper.shouldInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!canSwipeBack()) {
            return super.onTouchEvent(event);
        }
        dragHelper.processTouchEvent(event);
        return true;
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            postInvalidateOnAnimation();
        }
    }

    private void onSwipedOut() {
        if (interceptCallback != null && interceptCallback.canSwipe()) {
            interceptCallback.onSwipeBack();
            // the page stays: its content comes back
            contentView.offsetLeftAndRight(-contentView.getLeft());
        } else if (helper != null) {
            helper.onSwipeBack();
        } else {
            contentView.offsetLeftAndRight(-contentView.getLeft());
        }
    }

    private final class DragCallback extends ViewDragHelper.Callback {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return false;
        }

        @Override
        public void onEdgeDragStarted(int edgeFlags, int pointerId) {
            if (contentView != null) {
                dragHelper.captureChildView(contentView, pointerId);
            }
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            return Math.max(0, Math.min(left, getWidth()));
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return getWidth();
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            boolean out = xvel > 0 || releasedChild.getLeft() > getWidth() / 3;
            dragHelper.settleCapturedViewAt(out ? getWidth() : 0, 0);
            invalidate();
        }

        @Override
        public void onViewDragStateChanged(int state) {
            if (state == ViewDragHelper.STATE_IDLE && contentView != null && contentView.getLeft() >= getWidth() && getWidth() > 0) {
                onSwipedOut();
            }
        }
    }
}
