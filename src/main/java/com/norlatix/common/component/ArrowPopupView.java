/*
 * Clips the layout's children to a top band whose height is the rollingPercent fraction of the
 * view's height, so changing the value step by step reveals the content from the top down.
 * setRollingPercent schedules a redraw on the next animation frame, and dispatchDraw reads the
 * value then. The field starts at 0, which gives a band of zero height until a value is set.
 */
package com.norlatix.common.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ArrowPopupView extends RelativeLayout {
    private float rollingPercent;
    private RectF clipRect = new RectF();

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Exactly 1.0 takes the plain path with no offscreen layer; any other value, even one just
        // below 1, goes through saveLayer.
        if (rollingPercent != 1.0f) {
            clipRect.left = 0;
            clipRect.right = getWidth();
            clipRect.bottom = getHeight();
            clipRect.top = 0;
            // Example: with rollingPercent 0.25 and height 400, bottom becomes getHeight() - 300,
            // leaving the top 100 pixels visible.
            float per = 1.0f - rollingPercent;
            clipRect.bottom = (int) (getHeight() - getHeight() * per);
            // saveLayer limits the children's drawing to clipRect; the restore below must pair
            // with it.
            canvas.saveLayer(clipRect, null, Canvas.ALL_SAVE_FLAG);

            super.dispatchDraw(canvas);

            canvas.restore();
        } else {
            super.dispatchDraw(canvas);
        }
    }

    public float getRollingPercent() {
        return rollingPercent;
    }

    public void setRollingPercent(float rollingPercent) {
        this.rollingPercent = rollingPercent;

        postInvalidateOnAnimation();
    }

    public ArrowPopupView(Context context) {
        super(context);
    }

    public ArrowPopupView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ArrowPopupView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
