/*
 * Lays out a stack of bank cards that overlap or spread apart depending on how many there are, and
 * scrolls them with an eased, per-card follow effect instead of moving every card at once.
 * onLayoutChildren measures every adapter item, stores each item's rectangle in content
 * coordinates in LayoutState, and places the children shifted by the accumulated scrolledY.
 * scrollVerticallyBy clamps and accumulates scrolledY, then queues the finger delta into
 * segmentMoveInfos; SegmentRunner drains that queue on the main looper and feeds each delta to
 * SegmentManager. SegmentManager builds a ChildFrame per child per delta so the focused card
 * chases the finger and its neighbours chase the focused card, and applyOffsets moves the views by
 * pixel offsets. setRecyclerView must be called before scrolling or enabling extra space, since
 * both read its context.
 */
package com.norlatix.bankcard.component;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Scroller;

import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.norlatix.bankcard.R;
import com.norlatix.wallet.animation.FlipAnimation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BankCardListLayoutManager extends RecyclerView.LayoutManager {

    private static final String TAG = "BCListLayoutManager";
    /**
     * Pixels that scrolledY may pass the content bounds: it is the range allowed either side of
     * zero when content is short, and the slack tolerated past the bottom before onLayoutChildren
     * pulls scrolledY back.
     */
    private final static int OVERSCROLL_LIMIT = 80;

    private RecyclerView recyclerView;
    private int lastItemCount;

    /**
     * Gap between the tops of the first two laid-out children, taken in resetSegments; ChildFrame
     * keeps each non-focused card this far from its neighbour while easing.
     */
    private float itemSpacing;
    private SegmentManager segmentManager;
    private SegmentRunner segmentRunner;
    private DistanceConfig distances = new DistanceConfig();
    /**
     * Queue of gesture segments: the first entry is the one SegmentRunner is draining, and new
     * scroll deltas are appended to the last entry's distance list.
     */
    private ArrayList<SegmentMoveInfo> segmentMoveInfos = new ArrayList<>();
    private long lastScrollTime = 0;
    /**
     * Set while a card is held by scaleUpHolder; scrollVerticallyBy then consumes nothing until
     * scaleDownHolder clears it.
     */
    private boolean scrollLocked;
    private boolean extraSpaceEnabled;
    private LayoutState layoutState;
    private ScrollStateListener scrollListener;

    public BankCardListLayoutManager(Context context) {
        loadDistances(context);
    }

    /**
     * Since onLayoutChildren makes contentHeight at least the viewport height, "short" means the
     * content overflows the viewport by less than 50 px.
     */
    private boolean isContentShort() {
        return getLayoutState().contentHeight < getViewportHeight() + 50;
    }

    enum ScrollDirection {
        NONE, DOWN, UP
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return null;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        Log.v(TAG, "onLayoutChildren, getChildCount():" + getChildCount() + ", getItemCount():" + getItemCount());
        // Every view is detached and re-added below, so child index i always matches adapter
        // position i for layoutItems, computeTopOffset and the segment code.
        detachAndScrapAttachedViews(recycler);
        getLayoutState().contentHeight = 0;
        int top = 0;

        for (int i = 0; i < getItemCount(); i++) {

            // Each item is added and measured before the next one's top is computed, because
            // computeTopOffset reads the measured heights of the children already added in this
            // pass.
            View view = recycler.getViewForPosition(i);
            addView(view);

            measureChildWithMargins(view, 0, 0);

            int width = getDecoratedMeasuredWidth(view);
            int height = getDecoratedMeasuredHeight(view);

            // Rects are reused per position; they hold content coordinates with no scroll applied.
            Rect rect = getLayoutState().itemRects.get(i);
            if (rect == null) {
                rect = new Rect();
            }
            ChildLayoutInfo layoutInfo = new ChildLayoutInfo(i);
            layoutInfo.measure(width, height);
            rect.set(layoutInfo.left, layoutInfo.top, layoutInfo.right, layoutInfo.bottom);

            getLayoutState().itemRects.put(i, rect);
            getLayoutState().itemLaidOut.put(i, false);

            top = Math.max(top, layoutInfo.bottom);
            Log.v(TAG, "onLayoutChildren, i = " + i
                + ", width:" + width + ", height:" + height
                + ",left:" + rect.left + ", top:" + rect.top
                + ", right:" + rect.right + ", bottom:" + rect.bottom);
        }
        // Content height is the lowest item bottom plus bottom padding, never less than the
        // viewport.
        getLayoutState().contentHeight = Math.max(top + getPaddingBottom(), getViewportHeight());

        // If items were removed and scrolledY now lies more than OVERSCROLL_LIMIT past the last
        // scrollable offset, it snaps to that offset; smaller overshoot is kept.
        if (getLayoutState().scrolledY > getLayoutState().contentHeight - getViewportHeight() + OVERSCROLL_LIMIT) {
            getLayoutState().scrolledY = getLayoutState().contentHeight - getViewportHeight();
        }

        // Children are positioned only after all rects are known, and before resetSegments, which
        // reads the laid-out tops to measure itemSpacing.
        layoutItems(recycler, state);

        // Segments are rebuilt only when the item count changes; with no items lastItemCount stays
        // 0, so segmentManager remains null until something is shown.
        if (lastItemCount != getItemCount()) {
            resetSegments(lastItemCount = getItemCount());
        }

        // In this layout pass the listener hears only the short-content case, reported as enough
        // space and not caused by a user scroll.
        if (extraSpaceEnabled && isContentShort()) {
            if (scrollListener != null) {
                scrollListener.onSpaceStateChanged(true, false);
            }
        }

    }

    @Override
    public void scrollToPosition(int position) {
        Log.v(TAG, "scrollToPosition, position:" + position);
        if (getItemCount() == 0) {
            return;
        }
        // The position is clamped to getItemCount() - 1, the last index.
        int limitPosition = Math.min(Math.max(position, 0), getItemCount() - 1);
        // Scrolling to an item puts that item's top at the viewport top; the following layout
        // pulls scrolledY back if that overshoots the end by more than OVERSCROLL_LIMIT.
        getLayoutState().scrolledY = getLayoutState().itemRects.get(limitPosition).top;
        requestLayout();
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {

        // While a card is held, returning 0 tells RecyclerView nothing was consumed.
        if (scrollLocked) {
            return 0;
        }

        if (getItemCount() == 0) {
            return 0;
        }
        int scrollDelta = toScrollDelta(dy);
        // Example with short content: scrolledY 70 and dy 30 would reach 100, past the limit of
        // 80, so scrollDelta becomes 10. For long content the range is 0 to contentHeight minus
        // viewport height.
        if (isContentShort()) {
            // short content, allow overscroll
            if (getLayoutState().scrolledY + scrollDelta < -OVERSCROLL_LIMIT) {
                scrollDelta = -OVERSCROLL_LIMIT - getLayoutState().scrolledY;
            } else if (getLayoutState().scrolledY + scrollDelta > OVERSCROLL_LIMIT) {
                scrollDelta = OVERSCROLL_LIMIT - getLayoutState().scrolledY;
            }
        } else {
            // normal content, constrain to content bounds
            if ((getLayoutState().scrolledY + scrollDelta < 0)) {
                scrollDelta = -getLayoutState().scrolledY;
            } else if ((getLayoutState().scrolledY + scrollDelta) >
                (getLayoutState().contentHeight - getViewportHeight())) {
                scrollDelta = getLayoutState().contentHeight - getViewportHeight() - getLayoutState().scrolledY;
            }
        }

        // Doesn't matter if it's short or long, accumulate scrolling offset
        getLayoutState().scrolledY += scrollDelta;
        Log.v(TAG, "scrollVerticallyBy, dy:" + dy
            + ", willScroll:" + scrollDelta
            + ", contentHeight:" + getLayoutState().contentHeight
            + ", scrolledY:" + getLayoutState().scrolledY);

        Log.v(TAG, "extra space height:" + (getViewportHeight() - (getLayoutState().contentHeight - getLayoutState().scrolledY)));

        // The expression is the gap between the bottom of the content and the bottom of the
        // viewport; zero or more means the last card is fully visible, reported as enough space
        // from a user scroll.
        if (extraSpaceEnabled && !isContentShort()) {
            if ((getViewportHeight() - (getLayoutState().contentHeight - getLayoutState().scrolledY)) >= 0) {
                if (scrollListener != null) {
                    scrollListener.onSpaceStateChanged(true, true);
                }
            } else {
                if (scrollListener != null) {
                    scrollListener.onSpaceStateChanged(false, true);
                }
            }
        }

        // Returning 0 when nothing was consumed lets the RecyclerView treat the scroll as
        // hitting an edge.
        if (scrollDelta == 0) {
            return 0;
        }

        // The time since the previous scroll is only logged; the segment start time is taken in
        // createSegment.
        long curTime = System.currentTimeMillis();
        long diff = curTime - lastScrollTime;

        // deltaY has the opposite sign to RecyclerView's dy: a positive deltaY means the cards
        // should move down on screen, labelled DOWN.
        float deltaY = -scrollDelta;
        ScrollDirection direction = ScrollDirection.NONE;
        if (deltaY > 0) {
            direction = ScrollDirection.DOWN;
        } else if (deltaY < 0) {
            direction = ScrollDirection.UP;
        }
        Log.v(TAG, "scrollVerticallyBy, deltaY:" + deltaY
            + ", time mill is:" + curTime
            + ", last time mill is:" + lastScrollTime
            + ", diff is:" + diff);
        lastScrollTime = curTime;
        // 如果没有Segment，那么之间开始跑一个Segment
        if (segmentMoveInfos.isEmpty()) {
            // Deltas join the last queued segment, so a new segment is created only when the queue
            // is empty; during one continuous drag the queue therefore keeps a single entry.
            SegmentMoveInfo segment = createSegment(deltaY, direction);
            segmentMoveInfos.add(segment);
        } else {
            // 如果已经有在处理Segment，先将dy累加到Segment中
            // If exist Segment working, then start this dy to latest Segment
            SegmentMoveInfo segmentMoveInfo = segmentMoveInfos.get(segmentMoveInfos.size() - 1);
            segmentMoveInfo.distances.add(deltaY);
        }
        // The runner is created on first scroll using the RecyclerView passed to setRecyclerView.
        if (segmentRunner == null) {
            segmentRunner = new SegmentRunner(recyclerView.getContext());
        }

        // Check the current status of Segment and Run as certain status.
        segmentRunner.addSegment(null);
        // Children are not shifted here; the returned amount is only bookkeeping for RecyclerView,
        // while the views move later through SegmentRunner and SegmentManager.applyOffsets.
        return scrollDelta;
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, final int position) {
        Log.v(TAG, "smoothScrollToPosition, targetPosition:" + position);
        if (getItemCount() == 0) {
            return;
        }
        int limitPosition = Math.min(Math.max(position, 0), getItemCount() - 1);
        RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            public PointF computeScrollVectorForPosition(int i) {
                // scrolledY is swapped to the target's top and restored, so the vector is the
                // offset still to travel, e.g. scrolledY 100 and target top 400 give (0, 300);
                // LinearSmoothScroller then drives scrollVerticallyBy toward it.
                int startPos = getLayoutState().scrolledY;
                getLayoutState().scrolledY = getLayoutState().itemRects.get(i).top;
                int endPos = getLayoutState().scrolledY;
                getLayoutState().scrolledY = startPos;
                return new PointF(0, endPos - startPos);
            }
        };
        smoothScroller.setTargetPosition(limitPosition);
        startSmoothScroll(smoothScroller);
    }

    /**
     * Replaces the manager, dropping all frames and deltas along with the focus index.
     */
    private void resetSegments(int count) {
        segmentManager = new SegmentManager();

        // Requires at least two children; with one item itemSpacing keeps its earlier value.
        if (getItemCount() > 1) {
            itemSpacing = Math.abs(getChildAt(0).getTop() - getChildAt(1).getTop());
        }

        segmentManager.reset(count);
    }

    /**
     * Viewport is the height minus top and bottom padding; with extra space enabled the
     * extra-space dimension is also subtracted. Example: height 1000, top 20, bottom 30, extra 100
     * gives 950, or 850 with extra space.
     */
    private int getViewportHeight() {
        int paddingTop = getPaddingTop();
        int viewport = getHeight() - getPaddingBottom();
        if (extraSpaceEnabled) {
            viewport = getHeight() - getPaddingBottom() - paddingTop;
            Resources res = recyclerView.getContext().getResources();
            paddingTop = res.getDimensionPixelSize(R.dimen.norlatix_bank_card_layout_extra_space);
        }
        return viewport - paddingTop;
    }

    /**
     * Locks scrolling, enlarges the held card by 5% and tilts every other attached card; must be
     * paired with scaleDownHolder, which unlocks scrolling and undoes the tilt.
     */
    public void scaleUpHolder(RecyclerView.ViewHolder holder) {
        scrollLocked = true;
        holder.itemView.animate().setDuration(300).scaleX(1.05f).scaleY(1.05f)
            .setInterpolator(new ScaleInterpolator());
        int curItemPos = getPosition(holder.itemView);
        for (int i = 0; i < getItemCount(); i++) {
            if (curItemPos == i) {
                continue;
            }
            View view = findViewByPosition(i);
            if (view != null) {
                int centerX = holder.itemView.getWidth() / 2;
                int centerY = 0;
                int depthZ = 0;
                int toDegree = -10;
                int fromDegree = 0;
                boolean reverseRotation = true;
                // All tilted cards rotate about the top edge at the held card's horizontal centre,
                // from 0 to -10 degrees; setFillAfter keeps them tilted when the animation ends.
                Animation animation =
                        new FlipAnimation(view.getContext(), fromDegree, toDegree,
                                centerX, centerY, depthZ, reverseRotation);
                animation.setInterpolator(new ScaleInterpolator());
                animation.setDuration(300);
                animation.setFillAfter(true);
                view.startAnimation(animation);
            }
        }
    }

    /**
     * Mirror of scaleUpHolder: shrinks the held card back over 200 ms and rotates the others from
     * -10 back to 0 without keeping the end state.
     */
    public void scaleDownHolder(RecyclerView.ViewHolder holder) {
        // reset all views' effect
        scrollLocked = false;
        holder.itemView.animate().setDuration(200).scaleX(1.0f).scaleY(1.0f)
            .setInterpolator(new ScaleInterpolator());
        int curItemPos = getPosition(holder.itemView);
        for (int i = 0; i < getItemCount(); i++) {
            if (curItemPos == i) {
                continue;
            }
            View view = findViewByPosition(i);
            if (view != null) {
                int centerX = holder.itemView.getWidth() / 2;
                int centerY = 0;
                int depthZ = 0;
                int startDegree = -10;
                int endDegree = 0;
                boolean reverseRotation = true;
                Animation animation =
                        new FlipAnimation(view.getContext(), startDegree, endDegree,
                                centerX, centerY, depthZ, reverseRotation);
                animation.setInterpolator(new ScaleInterpolator());
                animation.setDuration(300);
                animation.setFillAfter(false);
                view.startAnimation(animation);
            }
        }
    }

    /**
     * Layout and scroll data shared by layout, scrolling and smooth scrolling; created lazily by
     * getLayoutState.
     */
    class LayoutState {
        /**
         * Item rectangles keyed by adapter position, in content coordinates; layoutItems subtracts
         * scrolledY when placing views.
         */
        SparseArray<Rect> itemRects;
        /**
         * Reset to false for every position on each layout pass.
         */
        SparseBooleanArray itemLaidOut;
        /**
         * Current scroll offset in pixels; it may go below zero, down to -OVERSCROLL_LIMIT, when
         * content is short.
         */
        int scrolledY;
        int contentHeight;

        public LayoutState() {
            itemRects = new SparseArray<>();
            itemLaidOut = new SparseBooleanArray();
            scrolledY = 0;
            contentHeight = 0;
        }
    }

    /**
     * Card-to-card distances in pixels read from dimension resources; getDistanceForCount picks
     * one by item count.
     */
    private class DistanceConfig {

        int fullDistance;
        int mostPartDistance;
        int halfPartDistance;
        int partialPartDistance;

        public void setDistances(int fullDistance, int mostPartDistance, int halfPartDistance, int partialPartDistance) {
            this.fullDistance = fullDistance;
            this.mostPartDistance = mostPartDistance;
            this.halfPartDistance = halfPartDistance;
            this.partialPartDistance = partialPartDistance;
        }
    }

    /**
     * Computes one item's rectangle: every item is left-aligned at the left padding, and its top
     * is stacked from the heights of the items above it.
     */
    private class ChildLayoutInfo {

        public int top;

        public int bottom;

        public int left;

        public int right;

        private int position;

        public ChildLayoutInfo(int position) {
            this.position = position;
        }

        private int computeLeft(int position) {
            return getPaddingLeft();
        }

        private int computeRight(int position, int width) {
            return computeLeft(position) + width;
        }

        private int computeTop(int position) {
            return computeTopOffset(position, getItemCount(), getDistanceForCount());
        }

        private int computeBottom(int position, int height) {
            return computeTop(position) + height;
        }

        /**
         * top and bottom both go through computeTopOffset, so bottom is top plus height even when
         * top comes back as -1.
         */
        public void measure(int width, int height) {
            int position = this.position;
            left = computeLeft(position);
            right = computeRight(position, width);
            top = computeTop(position);
            bottom = computeBottom(position, height);
        }

        /**
         * Sums the heights and the distance of the items before {@code skip};
         * returns -1 if an item is not taller than the distance.
         */
        private int computeTopOffset(int skip, int count, int distance) {
            int top = getPaddingTop();
            for (int i = 0; i < count; i++) {
                if (i == skip) {
                    break;
                }
                // Child i is the view for position i added earlier in this layout pass, so its
                // measured height is current.
                View view = getChildAt(i);
                if (skip < 0 || view.getMeasuredHeight() <= Math.abs(distance)) {
                    return -1;
                }
                // Each item above adds its height plus the distance, which may be negative to make
                // cards overlap. Example: padding 10, heights 200, distance -120 gives item 2 a
                // top of 10 + 80 + 80 = 170.
                top += view.getMeasuredHeight() + distance;
            }
            return top;
        }
    }

    /**
     * Keeps scrolledY within the content bounds.
     */
    private void clampScrollY() {

        // Content equal to the viewport cannot scroll, so the offset goes to 0; otherwise only the
        // upper bound is enforced and negative offsets are left as they are.
        if (getLayoutState().contentHeight == getViewportHeight()) {
            getLayoutState().scrolledY = 0;
        }

        if (getLayoutState().scrolledY > getLayoutState().contentHeight - getViewportHeight()) {
            getLayoutState().scrolledY = getLayoutState().contentHeight - getViewportHeight();
        }
    }

    /**
     * Setting this will allows extra space at the bottom.
     */
    public void setExtraSpaceEnabled(boolean enable) {
        extraSpaceEnabled = enable;
    }

    public void setScrollListener(ScrollStateListener listener) {
        scrollListener = listener;
    }

    /**
     * hasEnoughSpace is true when the content's bottom is within the viewport or the content is
     * short; fromUserScroll is false only for the report from a layout pass.
     */
    public interface ScrollStateListener {
        void onSpaceStateChanged(boolean hasEnoughSpace, boolean fromUserScroll);
    }

    /**
     * Needed before scrolling and before getViewportHeight runs with extra space enabled, as both
     * read this RecyclerView's context.
     */
    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    /**
     * getDimension gives pixels as a float; each value is truncated toward zero to an int.
     */
    private void loadDistances(Context context) {
        float fullDisplayDistance = context.getResources()
                .getDimension(R.dimen.norlatix_bank_card_layout_full_display_distance);
        float mostPartDisplayDistance = context.getResources()
                .getDimension(R.dimen.norlatix_bank_card_layout_most_part_display_distance);
        float halfPartDisplayDistance = context.getResources()
                .getDimension(R.dimen.norlatix_bank_card_layout_half_part_display_distance);
        float partialPartDisplayDistance = context.getResources()
                .getDimension(R.dimen.norlatix_bank_card_layout_partial_part_display_distance);
        distances.setDistances((int) fullDisplayDistance, (int) mostPartDisplayDistance,
                (int) halfPartDisplayDistance, (int) partialPartDisplayDistance);
    }

    /**
     * Fewer cards get the wider spacing: 0 to 2 items use the full distance, 3 the most-part, 4
     * the half-part and 5 or more the partial-part distance.
     */
    public int getDistanceForCount() {
        int count = getItemCount();
        if (count <= 2) {
            return distances.fullDistance;
        }
        if (count == 3) {
            return distances.mostPartDistance;
        }
        if (count == 4) {
            return distances.halfPartDistance;
        }
        return distances.partialPartDistance;
    }

    private void dispatchScrollDelta(float deltaY, long segStartTime) {
        applyScrollDelta(deltaY, segStartTime);
    }

    public LayoutState getLayoutState() {
        if (layoutState == null) {
            layoutState = new LayoutState();
        }
        return layoutState;
    }

    private void layoutItems(RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolledY = getLayoutState().scrolledY;
        Log.v(TAG, "layoutItems, scrolledY:" + scrolledY);

        // Child i is drawn at rect i shifted up by scrolledY, e.g. a rect top of 300 with
        // scrolledY 120 lands at 180.
        for (int i = 0; i < getChildCount(); i++) {

            View child = getChildAt(i);
            Rect rect = getLayoutState().itemRects.get(i);

            layoutDecorated(child, rect.left, rect.top - scrolledY, rect.right, rect.bottom - scrolledY);
        }

    }

    /**
     * A segment starts holding its first delta and the time it was created.
     */
    private SegmentMoveInfo createSegment(float deltaY, ScrollDirection direction) {
        SegmentMoveInfo segment = new SegmentMoveInfo();
        segment.direction = direction;
        segment.distances = new ArrayList<>();
        segment.distances.add(deltaY);
        segment.startTime = System.currentTimeMillis();
        return segment;
    }

    /**
     * Forwards to the segment manager, which ignores indexes outside the current children; the
     * manager exists only after a layout with at least one item.
     */
    public void setFocusedPosition(int position) {
        segmentManager.setFocus(position);
    }

    /**
     * Records the delta, builds one new frame per child and moves the views at once; with no
     * manager (no items laid out yet) the delta is dropped.
     */
    private void applyScrollDelta(float deltaY, long segStartTime) {
        if (segmentManager != null) {
            segmentManager.addDelta(deltaY);
            segmentManager.applyOffsets();
        }
    }

    private int toScrollDelta(int dy) {
        return dy;
    }

    /**
     * One easing step for one child: where it was, where it should head, and how far this step
     * moved it.
     */
    private class ChildFrame {
        int childIndex;
        int focusIndex;
        float startY;
        float targetY;
        float currentY;
        boolean calculated;
        float offset;
        SegmentManager owner;

        public ChildFrame(int index, int focusIndex, SegmentManager owner) {
            childIndex = index;
            this.owner = owner;
            reset(focusIndex);
        }

        public void reset(int index) {
            calculated = false;
            focusIndex = index;

            // startY is the view's current Y, which already includes offsets applied by earlier
            // frames.
            startY = getChildAt(childIndex).getY();
            targetY = startY;
            currentY = startY;
            offset = 0;
        }

        public void calculate(int childIndex, float delta) {
            // The focused child follows the pending offset, the others keep the item spacing
            // to their neighbour; each frame moves 40% of the way to the target.
            if (childIndex == focusIndex) {
                // Example: deltas summing to 100 with 60 already moved gives a pending offset of
                // 40, so this step moves 16 px; a zero delta then moves 9.6 px, and each step
                // covers 40% of the remainder.
                targetY = startY + owner.getPendingOffset();
            } else if (childIndex < focusIndex) {
                // for child on top of focus
                float prevTargetY = owner.getCurrentY(childIndex + 1);
                targetY = prevTargetY - itemSpacing;
            } else {
                float prevTargetY = owner.getCurrentY(childIndex - 1);
                targetY = prevTargetY + itemSpacing;
            }
            currentY = startY + (targetY - startY) * 0.4f;
            offset = currentY - startY;
            calculated = true;
        }

        public float getOffsetDelta() {
            return offset;
        }
    }

    /**
     * One gesture: the deltaY values of its scroll events, waiting to be replayed in order, plus
     * its start time and direction.
     */
    private static class SegmentMoveInfo {

        int position;
        ArrayList<Float> distances;
        long startTime;
        ScrollDirection direction = ScrollDirection.NONE;
    }

    /**
     * Replays queued deltas on the main thread. In normal mode it applies one delta per posted run
     * and waits 30 ms for more; when none arrive it switches to consume mode and keeps stepping
     * every animation frame until every card has settled.
     */
    private class SegmentRunner implements Runnable {
        private static final int MOVE_NORMAL = 0;
        private static final int MOVE_CONSUME_LEFT = 1;

        private static final int MSG_CHECK_CONSUME = 100;
        private static final int MSG_CONTINUE_CONSUME = 101;
        private int moveMethod = MOVE_NORMAL;

        private SegmentMoveInfo segment;
        private boolean consuming;
        private long lastRunTime = 0;

        /**
         * The 30 ms check message starts the fast consume; the continue message, sent when the
         * fast run times out unsettled, starts the slow consume. Both do nothing once the queue is
         * empty.
         */
        private Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_CHECK_CONSUME: {
                        Log.v(TAG, "SegmentRunner, msg is MSG_CHECK_TO_CONSUME_LEFT_SEGMENT, begin to consume"
                                + " full segment, segmentListSize:" + segmentMoveInfos.size());
                        if (!segmentMoveInfos.isEmpty()) {
                            startFastConsume();
                        }
                        break;
                    }
                    case MSG_CONTINUE_CONSUME: {
                        Log.v(TAG, "SegmentRunner, msg is MSG_CONTINUE_TO_CONSUME_LEFT_SEGMENT, "
                                + "continue consume full segment, segmentListSize:" + segmentMoveInfos.size());
                        if (!segmentMoveInfos.isEmpty()) {
                            startSlowConsume();
                        }
                        break;
                    }
                }
            }
        };
        /**
         * Used only as a timer: computeScrollOffset stays true until the duration ends, and its
         * scroll offsets are never read.
         */
        private Scroller scroller;

        public SegmentRunner(Context context) {
            scroller = new Scroller(context);
        }

        private void resetAndApply() {
            segmentManager.clearAll();
            segmentRunner.startNormalMove();
        }

        /**
         * Gives the settle loop up to 10 seconds (10000 px over 10000 ms) and begins stepping on
         * the next animation frame.
         */
        public void startFastConsume() {
            if (!scroller.isFinished()) {
                scroller.forceFinished(true);
            }
            moveMethod = MOVE_CONSUME_LEFT;
            int scrollMaxY = 10000;
            scroller.startScroll(0, 0, 0, scrollMaxY, scrollMaxY);
            postOnAnimation(this);
        }

        public void setSegment(SegmentMoveInfo segmentMoveInfo) {
            segment = segmentMoveInfo;
        }

        public boolean isConsuming() {
            return consuming;
        }

        /**
         * Posting to the handler rather than running inline means the delta is applied on the
         * looper after scrollVerticallyBy returns.
         */
        public void startNormalMove() {
            Log.v(TAG, "segmentRunner, normalMove()");
            moveMethod = MOVE_NORMAL;
            handler.post(this);
        }

        @Override
        public void run() {
            Log.v(TAG, "SegmentRunner.run, moveMethod:" + moveMethod + ", segmentMoveInfoList's size:"
                    + segmentMoveInfos.size());
            if (segmentMoveInfos.isEmpty()) {
                return;
            }
            SegmentMoveInfo segment = segmentMoveInfos.get(0);
            ArrayList<Float> segmentMoveDistances = segment.distances;
            if (moveMethod == MOVE_NORMAL) {
                // 正常拖动, 手指在屏幕滑动过程
                // do normal move
                handler.removeMessages(MSG_CHECK_CONSUME);
                // Only the first distance is applied per run; further distances are applied by
                // later runs or by the consume loop.
                if (segmentMoveDistances != null && !segmentMoveDistances.isEmpty()) {
                    float firstDistance = segmentMoveDistances.get(0);
                    Log.v(TAG, "SegmentRunner.run, normal move, distance is:" + firstDistance);
                    dispatchScrollDelta(firstDistance, segment.startTime);
                    segmentMoveDistances.remove(0);
                }

                // The 30 ms check was cancelled at the start of this branch and is re-armed here,
                // so it fires only after 30 ms without another scroll event.
                Message msg = Message.obtain();
                msg.what = MSG_CHECK_CONSUME;
                handler.sendMessageDelayed(msg, 30);
            } else if (moveMethod == MOVE_CONSUME_LEFT) {
                // 一直到停下来
                // do consume left move
                consuming = true;
                Scroller scroller = this.scroller;
                long curTime = System.currentTimeMillis();
                long diff = curTime - lastRunTime;
                lastRunTime = curTime;
                Log.v(TAG, "SegmentRunner.run, consume left segment, scroller.isFinish:" +
                        scroller.isFinished() + ", fingerDatas.size():" +
                        segmentMoveDistances.size() + ", segmentRun diff:" + diff);
                // While the timer runs, leftover deltas are applied first, one per frame; after
                // that, zero deltas let the cards ease toward their targets.
                if (scroller.computeScrollOffset()) {
                    // scroll is not finished yet
                    if (segmentMoveDistances != null && !segmentMoveDistances.isEmpty()) {
                        // not all child accumulate diff consumed
                        float firstDistance = segmentMoveDistances.get(0);
                        dispatchScrollDelta(firstDistance, segment.startTime);
                        segmentMoveDistances.remove(0);
                        postOnAnimation(this);
                    } else if (segmentManager.isAllConsumed()) {
                        // allChildAccumulateDiff is consumed ~
                        scroller.forceFinished(true);
                        consuming = false;

                        // A settled segment is dropped and all frames cleared; a queued next
                        // segment restarts in normal mode.
                        segmentMoveInfos.remove(0);
                        segmentManager.clearAll();
                        Log.v(TAG, "SegmentRunner.run, allChildAccumulateDiffConsumed, left segmentMoveInfoList's size:"
                                + segmentMoveInfos.size());
                        if (!segmentMoveInfos.isEmpty()) {
                            resetAndApply();
                        }
                    } else {
                        Log.v(TAG, "SegmentRunner.run, NOT allChildAccumulateDiffConsumed");
                        // A zero delta adds no finger travel but produces new frames, so each card
                        // keeps closing 40% of its remaining gap.
                        dispatchScrollDelta(0, segment.startTime);
                        postOnAnimation(this);
                    }
                } else {
                    // scroll to end ~~
                    Log.v(TAG, "SegmentRunner.run, consume left segment, scroll is finish !!!!!!!!");
                    // If the 10-second run ends with a card still more than 1 px from settled, a
                    // 2-second slow run follows; otherwise consuming ends.
                    if (!segmentManager.isAllConsumed()) {
                        Message msg = Message.obtain();
                        msg.what = MSG_CONTINUE_CONSUME;
                        handler.sendMessage(msg);
                    } else {
                        consuming = false;
                    }
                }
            }
        }

        /**
         * Same loop as the fast consume but with a 2000 ms limit.
         */
        public void startSlowConsume() {
            if (!scroller.isFinished()) {
                scroller.forceFinished(true);
            }
            moveMethod = MOVE_CONSUME_LEFT;
            int scrollMaxY = 4000, duration = 2000;
            scroller.startScroll(0, 0, 0, scrollMaxY, duration);
            postOnAnimation(this);
        }

        /**
         * Starts a normal run when the queue holds exactly one segment, which is the case for each
         * event of a single drag; with more queued segments the consume loop starts the next one.
         */
        public void addSegment(SegmentMoveInfo segmentMoveInfo) {
            setSegment(segmentMoveInfo);
            if (segmentMoveInfos.size() == 1) {
                segmentRunner.startNormalMove();
            }
        }
    }

    /**
     * Holds the deltas of the current segment and, for each child index, one ChildFrame per delta;
     * indexes are child indexes, which match adapter positions after onLayoutChildren.
     */
    private class SegmentManager {

        private int focusIndex = 0;
        // 对应的手指的滑动距离
        private ArrayList<Float> deltas = new ArrayList<>();
        // 对应的position对应的距离数值ChildFrame集合
        private HashMap<Integer, ArrayList<ChildFrame>> frames = new HashMap<>();

        /**
         * Total finger travel since the last clearAll.
         */
        private float sumDeltas() {
            float deltaSum = 0f;
            for (int i = 0; i < deltas.size(); i++) {
                deltaSum += deltas.get(i);
            }
            return deltaSum;
        }

        /**
         * The delta is stored first so getPendingOffset includes it. Frames are then built from
         * the focus outward, because each non-focused child reads the new frame of the neighbour
         * nearer the focus.
         */
        public void addDelta(float delta) {

            deltas.add(delta);

            // The focused child's frame is calculated before it is added to its list, so its
            // pending offset does not yet count this frame's own movement.
            ChildFrame frame = new ChildFrame(focusIndex, focusIndex, this);
            frame.calculate(focusIndex, delta);
            frames.get(focusIndex).add(frame);

            // Children above the focus go upward from focus - 1 to 0; each reads the frame just
            // added for index + 1.
            if (focusIndex >= 1) {
                for (int index = focusIndex - 1; index >= 0; index--) {
                    frame = new ChildFrame(index, focusIndex, this);
                    frame.calculate(index, delta);
                    frames.get(index).add(frame);
                }
            }

            // Children below go downward, each reading the frame just added for index - 1.
            for (int index = focusIndex + 1; index < getChildCount(); index++) {
                frame = new ChildFrame(index, focusIndex, this);
                frame.calculate(index, delta);
                frames.get(index).add(frame);
            }
        }

        /**
         * Creates an empty frame list per index; indexes missing here make addDelta and
         * applyOffsets fail on a null list.
         */
        public void reset(int childCount) {
            frames.clear();
            for (int i = 0; i < childCount; i++) {
                ArrayList<ChildFrame> childFrames = new ArrayList<>();
                frames.put(i, childFrames);
            }
        }

        /**
         * Keeps the per-index lists so the indexes stay valid for the next segment.
         */
        public void clearAll() {
            deltas.clear();
            for (Map.Entry<Integer, ArrayList<ChildFrame>> entry : frames.entrySet()) {
                entry.getValue().clear();
            }
        }

        /**
         * Each child moves by its latest frame's offset, rounded to whole pixels, so the views
         * always take the most recent easing step.
         */
        public void applyOffsets() {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child == null) {
                    continue;
                }
                ArrayList<ChildFrame> childFrames = frames.get(i);
                child.offsetTopAndBottom(
                        Math.round(childFrames.get(childFrames.size() - 1).getOffsetDelta()));
            }
        }

        /**
         * Finger travel the focused card has not followed yet: all deltas minus the offsets its
         * stored frames already moved.
         */
        public float getPendingOffset() {
            return sumDeltas() - sumFrameOffsets(focusIndex);
        }

        /**
         * Out-of-range indexes are ignored, keeping the previous focus.
         */
        public void setFocus(int index) {
            if (index < 0 || index >= getChildCount()) {
                return;
            }
            focusIndex = index;
        }

        /**
         * Adds the offsets of every stored frame for the index; 0 when it has none.
         */
        private float sumFrameOffsets(int index) {
            ArrayList<ChildFrame> childFrames = frames.get(index);
            if (childFrames != null && !childFrames.isEmpty()) {
                float delta = 0f;
                for (int i = 0; i < childFrames.size(); i++) {
                    delta += childFrames.get(i).offset;
                }
                return delta;
            }
            return 0;
        }

        /**
         * The frame at position deltas.size() - 1 is the one built for the newest delta, which
         * lines up only because every child gets exactly one frame per delta.
         */
        public float getCurrentY(int index) {
            ChildFrame frame = frames.get(index).get(deltas.size() - 1);
            if (!frame.calculated) {
                throw new IllegalStateException("frame.mCalculated is false");
            }
            return frame.currentY;

        }

        /**
         * Settled means every child's latest step moved 1 px or less; children with no frames
         * count as settled.
         */
        public boolean isAllConsumed() {
            for (int i = 0; i < getChildCount(); i++) {
                if (getChildAt(i) == null) {
                    continue;
                }
                ArrayList<ChildFrame> childFrames = frames.get(i);
                if (childFrames != null && !childFrames.isEmpty()) {
                    ChildFrame frame = childFrames.get(childFrames.size() - 1);
                    float consumeDiff = Math.abs(frame.getOffsetDelta());
                    if (consumeDiff > 1f) {
                        // tolerance for float
                        return false;
                    }
                }
            }
            return true;
        }
    }
}
