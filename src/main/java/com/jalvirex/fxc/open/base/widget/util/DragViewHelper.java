/*
 * Lets a finger drag a view around a fixed rectangle of its parent. Callers chain create, from,
 * dragArea and optional setEnable and setListener, then call build, which checks the view and the
 * area and installs the helper as the view's touch listener. Each move beyond a small threshold
 * shifts the view by the finger's offset from its touch-down point, clamped to the area. The
 * listener hears the drag state on down, on move and on up or cancel.
 */
package com.jalvirex.fxc.open.base.widget.util;

import android.view.MotionEvent;
import android.view.View;

/**
 * 拖动工具类
 */

public class DragViewHelper implements View.OnTouchListener {

    /**
     * When false, onTouch returns false at once and the view's own touch handling gets the events.
     */
    private boolean enable = true;
    private boolean isDrag = false;
    /**
     * Area size in pixels measured from the parent's origin, since the view's left and top are
     * parent-relative; build rejects zero or negative values.
     */
    private int areaWidth;
    private int areaHeight;

    private View targetView;

    private float downX;
    private float downY;

    private DragViewListener listener;

    private DragViewHelper() {}

    public static DragViewHelper create() {
        return new DragViewHelper();
    }

    private int getViewHeight() {
        return targetView.getMeasuredHeight();
    }

    private float getViewLeft() {
        return targetView.getLeft();
    }

    private float getViewTop() {
        return targetView.getTop();
    }

    private int getViewWidth() {
        return targetView.getMeasuredWidth();
    }

    private void notifyDragState(boolean drag) {
        if (listener != null) {
            listener.onDragChanged(drag);
        }
    }

    public DragViewHelper build() {
        if (targetView == null) {
            throw new NullPointerException("targetView is null");
        }
        if (areaWidth <= 0 || areaHeight <= 0) {
            throw new IllegalArgumentException("areaWidth and areaHeight mast be > 0");
        }
        targetView.setOnTouchListener(this);
        return this;
    }

    public DragViewHelper dragArea(int areaWidth,int areaHeight) {
        this.areaWidth = areaWidth;
        this.areaHeight = areaHeight;
        return this;
    }

    public DragViewHelper from(View targetView) {
        this.targetView = targetView;
        return this;
    }

    public boolean isDrag() {
        return isDrag;
    }

    public boolean isEnable() {
        return enable;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (!isEnable()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isDrag = false;
                notifyDragState(false);
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - downX;
                float dy = event.getY() - downY;

                // A move of at most 10 pixels on both axes is consumed without moving the view or
                // setting isDrag, so a shaky tap starts no drag.
                if (!(Math.abs(dx) > 10 || Math.abs(dy) > 10)) {
                    return true;
                }

                int viewWidth = getViewWidth();
                int viewHeight = getViewHeight();

                isDrag = true;
                // Fires on each qualifying move, so the listener may see true many times in one
                // gesture.
                notifyDragState(true);

                int left = (int) (dx + getViewLeft());
                int right = left + viewWidth;
                int top = (int) (dy + getViewTop());
                int bottom = top + viewHeight;

                // Each axis is clamped on its own and the size is kept: with areaWidth 1080, a 200
                // wide view and left 950, right would be 1150, so right becomes 1080 and left 880.
                if (left < 0) {
                    left = 0;
                    right = left + viewWidth;
                } else if (right > areaWidth) {
                    right = areaWidth;
                    left = right - viewWidth;
                }

                if (top < 0) {
                    top = 0;
                    bottom = top + viewHeight;
                } else if (bottom > areaHeight) {
                    bottom = areaHeight;
                    top = bottom - viewHeight;
                }

                targetView.layout(left,top,right,bottom);

                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                targetView.setPressed(false);
                isDrag = false;
                notifyDragState(false);
                break;
        }

        // Returning true for every action while enabled consumes the whole gesture, so the view's
        // own click handling never sees it.
        return true;
    }

    public DragViewHelper setEnable(boolean enable) {
        this.enable = enable;
        return this;
    }

    public DragViewHelper setListener(DragViewListener listener) {
        this.listener = listener;
        return this;
    }

    public interface DragViewListener {
        void onDragChanged(boolean isDragging);
    }
}
