/*
 * Draws an animated success mark: a circle traced clockwise from three o'clock, then the short
 * stroke of a tick, then its long stroke. Each onDraw paints the current progress and then calls
 * advanceAnimation, which raises one progress value and invalidates, so the next frame is drawn.
 * Speed is thus set by frames, not time, and once all three values reach 1 no more invalidation
 * happens. Progress is set only in the constructor, so each instance plays the mark once.
 */
package com.norlatix.counter.component;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.norlatix.wallet.platform.R;

public class PaySucceedIconView extends View {
    private static final float ARC_STEP_FAST = 0.05f;

    /**
     * Static, so every instance shares it and each constructor overwrites it with the dimension
     * resource value.
     */
    private static int iconSize;
    private static final int ICON_PADDING = 2;
    private static final float PROGRESS_MAX = 1.0f;
    private static final float PROGRESS_SWITCH = 0.2f;
    private static final float RADIUS_STEP = 0.2f;
    private static final float ARC_STEP = 0.02f;
    private static final float CHECK_STEP = 0.1f;

    private static final float STROKE_WIDTH_THIN = 5;
    private static final float STROKE_WIDTH_THICK = 7;

    // drawing progress of the circle, the first stroke and the second stroke of the tick
    private float arcProgress;
    private float checkProgress;
    private float tickProgress;

    public PaySucceedIconView(Context context) {
        this(context, null);
    }

    private float startX;
    private float startY;
    private float midX;
    private float midY;
    private float endX;
    private float endY;

    private float firstUnitCos;
    private float firstUnitSin;
    private float secondUnitCos;
    private float secondUnitSin;
    private float size;
    private float firstLength;
    private float secondLength;

    private Path path;
    private Paint paint;
    private RectF arcBounds;

    private void advanceAnimation() {
        // With all three values at or past 1, nothing invalidates and the frame loop stops.
        if(arcProgress >= PROGRESS_MAX && checkProgress >= PROGRESS_MAX && tickProgress >= PROGRESS_MAX) {
            return;
        }

        if (arcProgress < PROGRESS_MAX) {
            // The arc moves 0.02 per frame up to 0.2 (about 10 frames), then 0.05 (about 16 more
            // frames), so it starts slowly and then speeds up; float sums may add one frame.
            if (arcProgress < PROGRESS_SWITCH) {
                arcProgress += ARC_STEP;
            } else {
                arcProgress += ARC_STEP_FAST;
            }
            invalidate();
            return;
        }

        // The short stroke grows 0.1 per frame, about 10 frames, only after the arc is done.
        if (checkProgress < PROGRESS_MAX) {
            checkProgress += CHECK_STEP;
            invalidate();
            return;
        }

        // The long stroke grows 0.2 per frame, about 5 frames.
        tickProgress += RADIUS_STEP;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setStrokeWidth(STROKE_WIDTH_THIN);
        // Insets the circle 2 px on each side inside the square of side size.
        arcBounds.set(ICON_PADDING, ICON_PADDING, size - ICON_PADDING, size - ICON_PADDING);

        canvas.drawArc(arcBounds, 0f, 360 * arcProgress, false, paint);

        if (checkProgress > 0) {
            paint.setStrokeWidth(STROKE_WIDTH_THICK);
            path.reset();
            path.moveTo(startX, startY);
            // At checkProgress 1 this end point lands on the middle point, since it moves right
            // and down along the first segment's direction.
            path.lineTo(startX + firstLength * checkProgress * firstUnitSin, startY + firstLength * checkProgress * firstUnitCos);

            if (tickProgress > 0) {
                // The end point moves right and up from the middle point, reaching the end point
                // at tickProgress 1; the control point trails 0.2 behind on the same line, so the
                // curve stays close to a straight stroke.
                path.quadTo(midX + (tickProgress - PROGRESS_SWITCH) * secondLength * secondUnitSin,
                            midY - (tickProgress - PROGRESS_SWITCH) * secondLength * secondUnitCos,
                            midX + secondLength * tickProgress * secondUnitSin,
                            midY - secondLength * tickProgress * secondUnitCos);
            }

            canvas.drawPath(path, paint);
        }
        // Requests the next frame after painting this one.
        advanceAnimation();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int width;
        // EXACTLY takes the given size, AT_MOST caps it at iconSize, and any other mode uses
        // iconSize.
        if (widthMode == MeasureSpec.EXACTLY) {
            width = widthSize;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            int defaultSize = iconSize;
            width = Math.min(widthSize, defaultSize);
        } else {
            width = iconSize;
        }

        int height;
        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            int defaultSize = iconSize;
            height = Math.min(heightSize, defaultSize);
        } else {
            height = iconSize;
        }

        // Forces a square: with width EXACTLY 200, height AT_MOST 500 and iconSize 120, the sides
        // are 200 and 120, so the view is 120 by 120.
        int size = Math.min(width, height);
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only the width is kept, which relies on onMeasure making the view square.
        size = w;
        // Integer division on w: for w = h = 120 the points are start (30, 60), middle (50, 80)
        // and end (90, 40).
        this.startX = w / 4;
        this.startY = h / 2;

        this.midX = w * 5 / 12;
        this.midY = h * 0.6666667f;

        this.endX = w * 3 / 4;
        this.endY = h / 3;

        // For 120 the lengths are about 28.3 and 56.6 px.
        firstLength = (float) Math.sqrt(Math.pow(midX - startX, 2) + Math.pow(midY - startY, 2));
        secondLength = (float) Math.sqrt(Math.pow(endX - midX, 2) + Math.pow(endY - midY, 2));

        // Sin holds the x share and Cos the y share of each segment's direction, about 0.707 each
        // for 120; abs drops the signs, so onDraw fixes the directions itself.
        firstUnitCos = Math.abs(midY - startY) / firstLength;
        firstUnitSin = Math.abs(midX - startX) / firstLength;

        secondUnitCos = Math.abs(endY - midY) / secondLength;
        secondUnitSin = Math.abs(endX - midX) / secondLength;
    }

    public PaySucceedIconView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PaySucceedIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Resources res = getResources();
        iconSize = (int) res.getDimension(R.dimen.norlatix_counter_result_icon_size);

        path = new Path();

        paint = new Paint();
        paint.setAntiAlias(false);
        // Stroke style draws only outlines, for both the circle and the tick path.
        paint.setColor(getResources().getColor(R.color.norlatix_text_color_counter_pay_succeed));
        paint.setStyle(Paint.Style.STROKE);

        arcProgress = 0;
        checkProgress = 0;
        tickProgress = 0;

        arcBounds = new RectF();
    }
}
