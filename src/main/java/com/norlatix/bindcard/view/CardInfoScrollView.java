/*
 * ScrollView over a LinearLayout with id container that can be locked. While locked, drag moves
 * are consumed before they reach the scroll view or its children, and a release over a different
 * row than the one pressed is turned into a cancel. onScrollChanged keeps scrollY so childIndexAt
 * can map a touch y to the row under it. scrollToFocusedChild smooth-scrolls so the top of the row
 * holding focus reaches the top of the view.
 */
package com.norlatix.bindcard.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.norlatix.bindcard.R;

public class CardInfoScrollView extends ScrollView{

    private static final String TAG = "CardInfoScrollView";

    private LinearLayout container;

    /**
     * Row under the last ACTION_DOWN, or -1 below the last row.
     */
    private int pressedChildIndex = -1;
    private boolean scrollLocked;
    /**
     * Current vertical offset, updated on each scroll.
     */
    private int scrollY;

    public CardInfoScrollView(Context context) {
        this(context, null);
    }

    public CardInfoScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initState();

    }

    public CardInfoScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initState();
    }

    private void initState() {
        scrollLocked = false;
    }

    public boolean isScrollable() {
        return !scrollLocked;
    }

    public void setScrollable(boolean scrollable) {
        scrollLocked = !scrollable;
    }

    private int childIndexAt(int y) {
        // Converts the touch y into content y; e.g. scrollY 100 and y 50 give 150, and with row
        // bottoms 120 and 260 row 1 is returned. Row bottoms are in container coordinates and are
        // compared directly with this value.
        int theY = scrollY + y;
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (theY < child.getBottom()) {
                return i;
            }
        }
        return -1;
    }

    public void scrollToFocusedChild() {
        View focusedChild = null;
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            // findFocus on a row finds focus anywhere inside it, so the first row containing the
            // focused view is chosen.
            if (child.findFocus() != null) {
                focusedChild = child;
                break;
            }
        }
        if (focusedChild == null) return;
        smoothScrollTo(0, focusedChild.getTop());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked() & MotionEvent.ACTION_MASK;

        if (action == MotionEvent.ACTION_DOWN) {
            // Recorded on every press, locked or not, so the check on release compares against the
            // current press.
            pressedChildIndex = childIndexAt((int) ev.getY());
        }

        if (action == MotionEvent.ACTION_MOVE && !isScrollable()) {
            // Returning true without calling super keeps the move away from both the scroll logic
            // and the children.
            return true;
        }
        // While locked, a release over a different child than the one pressed is delivered as a
        // cancel, so that child gets no click, and the pressed state is cleared.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                && childIndexAt((int) ev.getY()) != pressedChildIndex && !isScrollable()) {
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.dispatchTouchEvent(cancel);
            // The copy came from obtain, so it is recycled after dispatch.
            cancel.recycle();
            setPressed(false);
            invalidate();
            return true;
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        container = findViewById(R.id.container);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        scrollY = t;
    }
}
