/*
 * Draws a ring of two half-circle arcs over the image, each stroked with its own linear gradient,
 * and can spin it in 15-degree steps. Measurement forces a square that is no larger than the
 * default dimension unless the spec is exact. A size change clears needsLayout, so the next onDraw
 * rebuilds the paints and arc bounds for the new size. setAnimating posts an AnimationTask that
 * invalidates, advances rotation and reposts itself every 50 ms until setAnimating(false) removes
 * it.
 */
package com.norlatix.common.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.norlatix.common.R;

import java.lang.ref.WeakReference;

@SuppressLint("AppCompatCustomView")
public class CircleView extends ImageView {
    private static final int STROKE_WIDTH = 4;

    private static final int ANIMATION_INTERVAL_MS = 50;

    private AnimationTask animationTask;

    private Paint startPaint;
    private Paint endPaint;
    private RectF arcBounds;
    private int defaultSize;
    private int size;
    /**
     * False means the paints and arcBounds must be rebuilt. onDraw builds them lazily and sets the
     * flag to true, and onSizeChanged clears it.
     */
    private boolean needsLayout = false;
    /**
     * Degrees the canvas turns before the arcs are drawn. The task keeps the value between 0 and
     * 345, and it returns to 0 when animation stops.
     */
    private int rotation = 0;
    private boolean animating = false;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!needsLayout) {
            initPaints();
            needsLayout = true;
        }

        // The image drawn by super.onDraw is not turned; only the arcs drawn after this call
        // rotate about the square's center.
        canvas.rotate(rotation, size / 2, size / 2);
        // At the right edge both gradients are at the middle color, so the two halves join there
        // without a seam; at the left edge the start and end colors meet.
        canvas.drawArc(arcBounds, 0, 180, false, startPaint);
        canvas.drawArc(arcBounds, 180, 180, false, endPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        int wSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
        int hSpecMode = MeasureSpec.getMode(heightMeasureSpec);

        // A non-exact width falls back to defaultSize, capped by the spec size under AT_MOST; the
        // height below gets the same treatment.
        if (wSpecMode != MeasureSpec.EXACTLY) {
            if (wSpecMode == MeasureSpec.AT_MOST) {
                parentWidth = Math.min(parentWidth, defaultSize);
            } else {
                parentWidth = defaultSize;
            }
        }

        if (hSpecMode != MeasureSpec.EXACTLY) {
            if (hSpecMode == MeasureSpec.AT_MOST) {
                parentHeight = Math.min(parentHeight, defaultSize);
            } else {
                parentHeight = defaultSize;
            }
        }

        // The smaller side keeps the view square: an exact width of 300 with AT_MOST 500 high and
        // a default of 120 gives min(300, 120) = 120.
        size = Math.min(parentWidth, parentHeight);
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        size = Math.min(w, h);
        needsLayout = false; // triggers onDraw -> initPaints()
    }

    /**
     * Calls that repeat the current state do nothing, so the one task instance is not queued
     * twice.
     */
    public void setAnimating(boolean isAnimating) {
        if (isAnimating) {
            // Enable trigger only when currently is not animating
            if (!animating) {
                postDelayed(animationTask, ANIMATION_INTERVAL_MS);
                animating = true;
            }
        } else {
            // Disable when currently is animating
            if (animating) {
                removeCallbacks(animationTask);
                // The next draw shows the ring at its starting angle.
                rotation = 0;
                animating = false;
            }
        }
    }

    private void init() {
        animationTask = new AnimationTask(this);
        // The fallback side length that onMeasure uses when a spec is not exact.
        defaultSize = getContext().getResources().getDimensionPixelSize(R.dimen.norlatix_circle_view_height);
    }

    private void initPaints() {
        startPaint = createGradientPaint(true);
        endPaint = createGradientPaint(false);

        // Insetting by the stroke width keeps the stroke, which is centered on the arc, inside the
        // square: with size 100 the arc spans 4 to 96.
        arcBounds = new RectF(STROKE_WIDTH, STROKE_WIDTH, size - STROKE_WIDTH, size - STROKE_WIDTH);
    }

    private Paint createGradientPaint(boolean isStart) {
        final Context context = getContext();
        if (context == null) {
            return null;
        }
        Paint result = new Paint();
        result.setStyle(Paint.Style.STROKE);
        result.setAntiAlias(true);
        result.setStrokeWidth(STROKE_WIDTH);
        result.setStrokeJoin(Paint.Join.ROUND);

        LinearGradient shader;
        if (isStart) {
            int sc = context.getResources().getColor(R.color.norlatix_circle_view_startColor);
            int mc = context.getResources().getColor(R.color.norlatix_circle_view_middleColor);
            // A horizontal gradient across the full width at mid-height; the arcs lie within
            // 0..size, so the MIRROR tiling beyond that span is not reached.
            shader = new LinearGradient(0, size / 2, size, size / 2, sc, mc, Shader.TileMode.MIRROR);
        } else {
            int mc = context.getResources().getColor(R.color.norlatix_circle_view_middleColor);
            int ec = context.getResources().getColor(R.color.norlatix_circle_view_endColor);
            shader = new LinearGradient(size, size / 2, 0, size / 2, mc, ec, Shader.TileMode.MIRROR);
        }
        result.setShader(shader);
        return result;
    }

    public CircleView(Context context) {
        super(context);
        init();
    }

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public boolean isAnimating() {
        return animating;
    }

    private static class AnimationTask implements Runnable {

        /**
         * Holds the view weakly; once the view is cleared, run returns without reposting, which
         * ends the loop.
         */
        private WeakReference<CircleView> viewRef;

        private AnimationTask(CircleView view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void run() {
            CircleView view = viewRef.get();
            if (view == null) {
                return;
            }
            view.postInvalidate();
            // Advances 15 degrees per 50 ms tick, which is one full turn every 24 ticks, about 1.2
            // seconds.
            view.rotation = (view.rotation + 15) % 360;
            view.postDelayed(this, ANIMATION_INTERVAL_MS);
        }
    }
}
