/*
 * Pull-to-refresh container. It holds a vertical contentContainer (a blank header above a wrapper
 * around the subclass's view) and overlays a LoadingAnimationView below the header height.
 * Negative top padding hides the header. A pull scrolls the container to negative scrollY, at one
 * pixel for every 2.5 pixels of finger movement. onInterceptTouchEvent claims the gesture once it
 * passes the slop and the subclass's isReadyForPull agrees. onTouchEvent then pulls and sets
 * PULL_TO_REFRESH or RELEASE_TO_REFRESH against headerOffset. Releasing past it starts REFRESHING
 * and posts the listener. refreshComplete sets RESET and animates back, blocking interception for
 * the scroll duration.
 */
package com.xiaomi.jr.base.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.xiaomi.jr.base.R;
import com.xiaomi.jr.base.view.LoadingAnimationView;

/**
 * This class contains most of the code needed for the PullToRefresh view.
 * <p/>
 * It is designed to be subclassed, which is used to add custom Views inside.
 * This class handles the touch events and animation, and notifies a
 * {@link com.xiaomi.jr.base.pulltorefresh.PullToRefreshBase.OnRefreshListener}
 * when the Pull-to-Refresh gesture is detected.
 */
public abstract class PullToRefreshBase<T extends View> extends FrameLayout {
    /**
     * Example: a finger that moves 100 px scrolls the content 40 px. Both the progress scale and
     * pullBy divide by this factor.
     */
    private static final float DRAG_FACTOR = 2.5f;//View dragged distance / finger moved distance
    /**
     * Used for the header scroll, for setRefreshingDelayed, and as the time interception stays off
     * after refreshComplete.
     */
    private static final int REFRESH_SCROLL_DURATION = 350; // 350 ms

    private T refreshableView;
    private FrameLayout refreshableWrapper;
    /**
     * Pull distance past which a release starts a refresh. It equals headerHeight but is only set
     * in onSizeChanged, so it is 0 before the first size change.
     */
    private int headerOffset;
    /**
     * Set only on ACTION_DOWN in onInterceptTouchEvent. The loading progress measures the whole
     * drag from it.
     */
    private float initialMotionY = -1;
    private LinearLayout contentContainer;// contentContainer = refreshableWrapper + headerView
    private int headerHeight;
    private View headerView;
    /**
     * The animation currently running. It is stopped before a new one starts, so two animations
     * never fight over scrollY.
     */
    private PullToRefreshBase<T>.SmoothScrollRunnable smoothScroller;
    private float lastMotionY = -1;
    /**
     * The system slop plus 70 px, so a drag must move well past the normal slop before a pull is
     * claimed.
     */
    private int touchSlop;
    private OnRefreshListener refreshListener;
    private boolean pullRefreshEnabled = true;
    private boolean interceptTouchEnabled = true;
    private LoadingAnimationView loadingView;

    /**
     * Set when a pull is claimed and cleared on DOWN, UP, CANCEL or when the subclass stops being
     * ready. While it is true, onInterceptTouchEvent takes every event.
     */
    private boolean isBeingDragged = false;
    private RefreshState state = RefreshState.NONE;

    /**
     * Constructor
     *
     * @param context Context
     */
    public PullToRefreshBase(Context context) {
        super(context);
        initView(context, null);
    }

    /**
     * Constructor
     *
     * @param context Context
     * @param attrs   AttributeSet
     */
    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    /**
     * Constructor
     *
     * @param context  Context
     * @param attrs    AttributeSet
     * @param defStyle Default style to apply to this view. If 0, no style will be applied
     *                 (beyond what is included in the theme). This may either be an attribute
     *                 resource, whose value will be retrieved from the current theme, or an
     *                 explicit style resource.
     */
    public PullToRefreshBase(Context context, AttributeSet attrs,
                             int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs);
    }

    private void attachHeaderView() {
        if (headerView != null) {
            // Remove Header from parent if it is already attached to parent.
            if (this == headerView.getParent()) {
                contentContainer.removeView(headerView);
            }
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerHeight);
            contentContainer.addView(headerView, 0, lp);
        }
    }

    // 将refreshableView包裹在一个layout中，该layout代表内容区域.
    private void wrapRefreshableView() {
        // The extra layer lets updateHeaderHeights give the content exactly the view's height,
        // apart from the taller container.
        refreshableWrapper = new FrameLayout(getContext());
        refreshableWrapper.addView(refreshableView, LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup
                .LayoutParams.MATCH_PARENT);
        contentContainer.addView(refreshableWrapper, lp);
    }

    /**
     * Returns true to steal the gesture from the child. UP and CANCEL always end a drag. During a
     * drag, all events are taken without re-checking. A MOVE is checked only when it passes the
     * slop, or at any size while refreshing.
     */
    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {

        if (!isInterceptTouchEventEnabled()) {
            return false;
        }

        if (!canPullToRefresh()) {
            return false;
        }

        final int action = event.getAction();

        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            isBeingDragged = false;
            return false;
        }

        if (action != MotionEvent.ACTION_DOWN && isBeingDragged) {
            return true;
        }

        switch (action) {
            case MotionEvent.ACTION_MOVE:
                float deltaY = event.getY() - lastMotionY;
                float moveY = Math.abs(deltaY);

                if (moveY > touchSlop || isRefreshing()) {
                    lastMotionY = event.getY();
                    if (canPullToRefresh() && isReadyForPull()) {
                        // Example: with the content at scrollY 0, a MOVE must go downward by more
                        // than 0.5 px to start a pull. If the content is already pulled, movement
                        // in either direction keeps it.
                        isBeingDragged = Math.abs(getScrollYValue()) > 0
                                || deltaY > 0.5f;
                        if (isBeingDragged) {
                            refreshableView.onTouchEvent(event);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_DOWN:
                // DOWN records both the delta base and the start of the pull. onTouchEvent never
                // resets initialMotionY.
                lastMotionY = event.getY();
                initialMotionY = event.getY();
                isBeingDragged = false;
                break;
        }
        return isBeingDragged;
    }

    private boolean isInterceptTouchEventEnabled() {
        return interceptTouchEnabled;
    }

    /**
     * 获取内容区域的scrollY.
     *
     */
    private int getScrollYValue() {
        // Negative while the header is shown, because pullBy scrolls by minus the downward finger
        // delta.
        return contentContainer.getScrollY();
    }

    /**
     * 更新headerOffset及内容区域的Padding，使headerView隐藏在顶部.
     */
    private void updateHeaderPadding() {
        headerOffset = (headerView != null ? headerHeight : 0);
        if (headerOffset < 0) {
            headerOffset = 0;
        }

        // The measured height is 0 until the header has been measured, and then the padding hides
        // nothing.
        int headerViewHeight = (headerView != null ? headerView.getMeasuredHeight() : 0);

        int pLeft = contentContainer.getPaddingLeft();
        int pTop = contentContainer.getPaddingTop();
        int pRight = contentContainer.getPaddingRight();
        int pBottom = contentContainer.getPaddingBottom();
        contentContainer.setPadding(pLeft, -headerViewHeight, pRight, pBottom);
    }

    /**
     * Example with headerOffset 150: refreshing at scrollY -200 settles to -150 so the header
     * stays shown. Refreshing at -100 goes back to 0. When not refreshing, it always goes to 0.
     */
    private void resetHeader() {
        int currentScrollY = Math.abs(getScrollYValue());
        boolean refreshing = isRefreshing();

        if (refreshing && currentScrollY <= headerOffset) {
            smoothScrollTo(0);
        } else if (refreshing) {
            smoothScrollTo(-headerOffset);
        } else {
            smoothScrollTo(0);
        }
    }

    @Override
    protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateHeaderPadding();
        updateHeaderHeights(w, h);
        // Re-Measure the Header
        post(new Runnable() {
            @Override
            public void run() {
                requestLayout();
            }
        });
    }

    private void updateHeaderHeights(int containerWidth, int containerHeight) {
        if (contentContainer != null) {
            FrameLayout.LayoutParams lp
                    = (FrameLayout.LayoutParams) contentContainer.getLayoutParams();
            if (lp.height != containerHeight) {
                // Example: a view 1000 px tall with a 150 px header gives the container 1150 px,
                // so after the negative padding the wrapper still fills all 1000 px.
                lp.height = containerHeight + headerView.getMeasuredHeight();
                contentContainer.requestLayout();
            }
        }

        if (refreshableWrapper != null) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) refreshableWrapper.getLayoutParams();
            if (lp.height != containerHeight) {
                lp.height = containerHeight;
                refreshableWrapper.requestLayout();
            }
        }
    }

    /**
     * DOWN returns false, so a pull is handled here only after onInterceptTouchEvent has claimed
     * the gesture. A MOVE while the subclass is not ready ends the drag.
     */
    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE: {
                float deltaY = event.getY() - lastMotionY;
                // Example: 300 px below the DOWN point gives a scale of 120. With headerOffset 150
                // that is a progress of 0.8.
                float scale = (event.getY() - initialMotionY) / DRAG_FACTOR;
                updateLoadingProgress(scale);
                lastMotionY = event.getY();
                if (canPullToRefresh() && isReadyForPull()) {
                    float newScrollValue = deltaY / DRAG_FACTOR;
                    pullBy(newScrollValue);
                } else {
                    isBeingDragged = false;
                    return false;
                }
                break;
            }
            case MotionEvent.ACTION_DOWN:
                lastMotionY = event.getY();
                isBeingDragged = false;
                return false;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (isBeingDragged) {
                    isBeingDragged = false;
                    if (isReadyForPull()) {
                        boolean isReleasedPulling = false;
                        // Only a release in RELEASE_TO_REFRESH starts a refresh. A shorter pull
                        // just springs back through resetHeader.
                        if (pullRefreshEnabled && state == RefreshState.RELEASE_TO_REFRESH) {
                            setRefreshing();
                            isReleasedPulling = true;
                        }
                        resetHeader();
                        return isReleasedPulling;
                    }
                }
                return false;
            default:
                return false;
        }
        return true;
    }

    /**
     * Set a listener to be invoked when the list should be refreshed.
     *
     * @param listener Listener to be invoked
     */
    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        refreshListener = listener;
    }

    /**
     * Set Whether to respond to the Pull-to-Refresh operation.
     *
     * @param pullRefreshEnabled whether the Pull-to-Refresh operation can be responded.
     */
    public void setPullRefreshEnabled(boolean pullRefreshEnabled) {
        this.pullRefreshEnabled = pullRefreshEnabled;
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPull();

    private void updateLoadingProgress(float scale) {
        // Clamped to 1. A negative value, from a finger above its start point, leaves the
        // animation unchanged.
        float progress = scale / headerOffset;
        if (progress > 1.0f) {
            progress = 1.0f;
        }

        if (progress >= 0) {
            loadingView.setLoadingProgress(progress);
        }
    }

    /**
     * createRefreshableView runs here, inside the superclass constructor, before subclass field
     * initializers have run. It must not return null.
     */
    private void initView(Context context, AttributeSet attrs) {
        ViewConfiguration configuration = ViewConfiguration.get(context);

        touchSlop = configuration.getScaledTouchSlop() + 70;
        headerHeight = getResources()
                .getDimensionPixelSize(R.dimen.pull_to_refresh_header_height);
        headerView = createHeaderView(context, attrs);

        refreshableView = createRefreshableView(context, attrs);
        if (null == refreshableView) {
            throw new NullPointerException("Refreshable view can not be null.");
        }
        contentContainer = new LinearLayout(context);
        contentContainer.setOrientation(LinearLayout.VERTICAL);
        wrapRefreshableView();
        attachHeaderView();
        this.addView(contentContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        loadingView = new LoadingAnimationView(context);
        loadingView.setAutoPlay(false);
        loadingView.setLoadingProgress(0);
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The loading animation sits one header height below the top, over the content area.
        lp.topMargin = getResources().getDimensionPixelSize(R.dimen.pull_to_refresh_header_height);
        addView(loadingView, lp);

    }

    private View createHeaderView(Context context, AttributeSet attrs) {
        // The header is only an empty spacer that sets the pull threshold. The visible indicator
        // is the loadingView overlay.
        return new View(context);
    }

    /**
     * 按给定距离拉动内容区域，并更新刷新状态。
     *
     * @param newScrollValue float scrollValue
     */
    private void pullBy(float newScrollValue) {
        int scrollY = getScrollYValue();
        // 禁止下拉
        if (newScrollValue < 0 && scrollY - newScrollValue >= 0) {
            // Example: at scrollY -10, moving up by 20 would reach +10 and scroll into the
            // content, so it is clamped to 0 instead.
            scrollContentTo(0, 0);
            return;
        }

        // The int cast drops fractions. A 2 px finger move gives 0.8 and scrolls nothing, so only
        // larger per-event moves pull.
        scrollContentBy(0, -(int) newScrollValue);
        int pullHeight = Math.abs(getScrollYValue());

        if (canPullToRefresh() && !isRefreshing()) {
            // Example with headerOffset 150: a pull of 151 px arms a refresh on release, and 150
            // px does not.
            if (pullHeight > headerOffset) {
                state = RefreshState.RELEASE_TO_REFRESH;
            } else {
                state = RefreshState.PULL_TO_REFRESH;
            }
            onStateChanged(state, true);
        }
    }

    /**
     * 滚动内容区域，仅在pull时使用.
     */
    private void scrollContentBy(int x, int y) {
        contentContainer.scrollBy(x, y);
    }

    /**
     * 根据传入的参数值，将内容区域的位置滚动到该位置。
     *
     * @param x where to scroll
     * @param y where to scroll
     */
    private void scrollContentTo(int x, int y) {
        contentContainer.scrollTo(x, y);
        //更新顶部的刷新状态
        if (state == RefreshState.PULL_TO_REFRESH) {
            // During a pull, the absolute scroll in pixels is passed as the progress scale.
            updateLoadingProgress(Math.abs(y));
        }
    }

    private void onStateChanged(RefreshState state, boolean needExposeHeader) {
        // Only REFRESHING starts and RESET stops the animation. Other states leave it as it is.
        switch (state) {
            case RESET:
                loadingView.stopLoading();
                break;
            case REFRESHING:
                loadingView.startLoading();
                break;
            default:
                break;
        }
    }

    private void smoothScrollTo(int newScrollValue) {
        smoothScrollTo(newScrollValue, getSmoothScrollDuration(), 0);
    }

    private void smoothScrollTo(int newScrollValue, long duration, long delayMillis) {
        // The previous animation is always stopped. A new one is created only when the target
        // differs from the current scrollY, so asking for the current position just stops any
        // movement.
        if (smoothScroller != null) {
            smoothScroller.stop();
        }

        int oldScrollValue = getScrollYValue();
        boolean changed = oldScrollValue != newScrollValue;
        if (changed) {
            smoothScroller = new SmoothScrollRunnable(oldScrollValue, newScrollValue, duration);
        }

        if (changed) {
            if (delayMillis > 0) {
                postDelayed(smoothScroller, delayMillis);
            } else {
                post(smoothScroller);
            }
        }
    }

    /**
     * 是否支持下拉刷新功能，同时有headerView不为空.
     */
    public boolean canPullToRefresh() {
        return pullRefreshEnabled && headerView != null;
    }

    public T getRefreshableView() {
        return refreshableView;
    }

    private long getSmoothScrollDuration() {
        return REFRESH_SCROLL_DURATION;
    }

    public boolean isRefreshing() {
        return state == RefreshState.REFRESHING;
    }

    private void setInterceptTouchEventEnabled(boolean enabled) {
        this.interceptTouchEnabled = enabled;
    }

    /**
     * Smoothly scrolls the content from a start position to a target position.
     */
    final class SmoothScrollRunnable implements Runnable {
        private final int startPosition;
        private final int targetPosition;
        private final Interpolator interpolator;
        private final long duration;
        private boolean running = true;
        private long startTime = -1;
        private int currentPosition = -1;

        public SmoothScrollRunnable(int start, int end, long duration) {
            startPosition = start;
            targetPosition = end;
            this.duration = duration;
            interpolator = new DecelerateInterpolator();
        }

        public void stop() {
            running = false;
            PullToRefreshBase.this.removeCallbacks(this);
        }

        /**
         * The first run only records the start time. Each later run scrolls to the eased position
         * and reposts itself. Example: from -200 to 0 over 350 ms, at 175 ms the time is 500/1000,
         * deceleration gives 0.75, deltaY is -150 and the position is -50.
         */
        @Override
        public void run() {
            /**
             * Only set startTime if this is the first time we're starting,
             * else actually calculate the Y delta
             */
            if (duration <= 0) {
                // A zero duration jumps straight to the target and schedules no more frames.
                scrollContentTo(0, targetPosition);
                return;
            }
            if (startTime == -1) {
                startTime = System.currentTimeMillis();
            } else {
                long normalizedTime = (1000 * (System.currentTimeMillis() - startTime)) / duration;
                normalizedTime = Math.max(Math.min(normalizedTime, 1000), 0);

                final int deltaY = Math.round((startPosition - targetPosition)
                        * interpolator.getInterpolation(normalizedTime / 1000f));
                currentPosition = startPosition - deltaY;
                scrollContentTo(0, currentPosition);
            }

            // If we're not at the target Y, keep going...
            if (running && (targetPosition != currentPosition)) {
                // About 60 frames per second. stop sets running false, which ends the chain.
                PullToRefreshBase.this.postDelayed(this, 16);
            }
        }
    }

    /**
     * Simple Listener to listen for any callbacks to Refresh.
     */
    public interface OnRefreshListener<V extends View> {

        /**
         * Called when a refresh is triggered.
         *
         * @param refreshView - PullToRefreshBase that called
         */
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    /**
     * Does nothing unless refreshing. Interception is turned off at once and turned back on by the
     * posted runnable after 350 ms, so a new pull cannot start while the header scrolls back.
     */
    public void refreshComplete() {
        if (isRefreshing()) {
            state = RefreshState.RESET;
            onStateChanged(state, true);
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    setInterceptTouchEventEnabled(true);
                }
            }, getSmoothScrollDuration());
            resetHeader();
            setInterceptTouchEventEnabled(false);
        }

    }

    private void setRefreshing() {
        // A second call while refreshing does not notify the listener again.
        if (isRefreshing()) {
            return;
        }

        state = RefreshState.REFRESHING;
        onStateChanged(state, true);
        if (null != refreshListener) {
            // Posting lets the listener run after the current touch or runnable has finished.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshListener.onRefresh(PullToRefreshBase.this);
                }
            }, 0);
        }
    }

    /**
     * Starts a refresh without a gesture and scrolls the header into view, smoothly or at once. If
     * this runs before the first onSizeChanged, headerOffset is 0 and nothing scrolls.
     */
    public void setRefreshingDelayed(final boolean smoothScroll, long delayMillis) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                int newScroll = -headerOffset;
                long duration = smoothScroll ? REFRESH_SCROLL_DURATION : 0;
                setRefreshing();
                smoothScrollTo(newScroll, duration, 0);
            }
        }, delayMillis);
    }
}
