package com.jalvirex.fxc.open.base.widget.circularprogressbar;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

/**
 * Spinning arc of the loading overlay: the arc turns at the rotation speed while its sweep grows
 * and shrinks (sweep interpolator), changing colour on each cycle.
 */
public class CircularProgressDrawable extends Drawable implements Animatable {
    /**
     * At speed 1, a full turn takes 2000 ms and one grow or shrink of the sweep takes 666 ms.
     */
    private static final int BASE_DURATION = 2000;
    private static final float MIN_SWEEP = 20f;
    private static final float MAX_SWEEP = 300f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private final int[] colors;
    private final float strokeWidth;
    private final ValueAnimator rotation;
    private final ValueAnimator sweep;
    private float angle;
    private float sweepAngle = MIN_SWEEP;
    private int colorIndex;
    private boolean running;

    /**
     * colors must hold at least one entry, which the Builder ensures. style 0 gives butt caps and
     * any other value gives round caps.
     */
    private CircularProgressDrawable(int[] colors, float strokeWidth, float sweepSpeed, float rotationSpeed,
                                     Interpolator sweepInterpolator, int style) {
        this.colors = colors;
        this.strokeWidth = strokeWidth;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setStrokeCap(style == 0 ? Paint.Cap.BUTT : Paint.Cap.ROUND);
        paint.setColor(colors[0]);

        rotation = ValueAnimator.ofFloat(0f, 360f);
        rotation.setInterpolator(new LinearInterpolator());
        // The speed divides the duration, so rotationSpeed 2 gives 1000 ms per turn. Speeds must
        // be above zero.
        rotation.setDuration((long) (BASE_DURATION / rotationSpeed));
        rotation.setRepeatCount(ValueAnimator.INFINITE);
        rotation.addUpdateListener(a -> {
            angle = (float) a.getAnimatedValue();
            invalidateSelf();
        });

        sweep = ValueAnimator.ofFloat(MIN_SWEEP, MAX_SWEEP);
        sweep.setInterpolator(sweepInterpolator);
        // BASE_DURATION / 3 is integer division: 2000 / 3 = 666 ms, which is then divided by
        // sweepSpeed.
        sweep.setDuration((long) (BASE_DURATION / 3 / sweepSpeed));
        sweep.setRepeatCount(ValueAnimator.INFINITE);
        // With REVERSE the arc grows from 20 to 300 degrees and then shrinks back, so each repeat
        // is one grow or one shrink.
        sweep.setRepeatMode(ValueAnimator.REVERSE);
        sweep.addUpdateListener(a -> sweepAngle = (float) a.getAnimatedValue());
        sweep.addListener(new android.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationRepeat(android.animation.Animator animation) {
                // The colour moves on at each grow or shrink and wraps to the first one after the
                // last.
                colorIndex = (colorIndex + 1) % CircularProgressDrawable.this.colors.length;
                paint.setColor(CircularProgressDrawable.this.colors[colorIndex]);
            }
        });
    }

    @Override
    public void draw(Canvas canvas) {
        // The arc is inset by half the stroke so the stroke stays inside the bounds. For example,
        // a 4 dp stroke at density 2 is 8 px, giving a 4 px inset on each side.
        float inset = strokeWidth / 2f;
        bounds.set(getBounds().left + inset, getBounds().top + inset,
                getBounds().right - inset, getBounds().bottom - inset);
        // Angles are in degrees, measured clockwise from 3 o'clock. useCenter false draws only the
        // arc line.
        canvas.drawArc(bounds, angle, sweepAngle, false, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void start() {
        // Repeated start or stop calls do nothing, so the animators are not restarted in the
        // middle of a cycle.
        if (running) {
            return;
        }
        running = true;
        rotation.start();
        sweep.start();
        invalidateSelf();
    }

    @Override
    public void stop() {
        if (!running) {
            return;
        }
        running = false;
        rotation.cancel();
        sweep.cancel();
        invalidateSelf();
    }

    /** Stops once the arc has shrunk back at the end of its current sweep. */
    public void progressiveStop() {
        if (!running) {
            return;
        }
        // The arc counts as shrunk back when it is within 1 degree of MIN_SWEEP at a repeat. The
        // listener then removes itself and stops the drawable.
        sweep.addListener(new android.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationRepeat(android.animation.Animator animation) {
                if (sweepAngle <= MIN_SWEEP + 1f || !sweep.isRunning()) {
                    animation.removeListener(this);
                    stop();
                }
            }
        });
        // When the sweep is not running no repeat will come, so the drawable stops at once.
        if (!sweep.isRunning()) {
            stop();
        }
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    public static class Builder {
        /**
         * colors() ignores null or empty arrays, so the array is never empty. The colour modulo
         * needs that.
         */
        private int[] colors = {0xff3d8cf0};
        private float sweepSpeed = 1f;
        private float rotationSpeed = 1f;
        private float strokeWidth;
        /**
         * The default style 1 gives round caps.
         */
        private int style = 1;
        private Interpolator sweepInterpolator = new FastOutSlowInInterpolator();

        public Builder(Context context) {
            // 4 dp converted to pixels.
            strokeWidth = 4 * context.getResources().getDisplayMetrics().density;
        }

        public Builder colors(int[] colors) {
            if (colors != null && colors.length > 0) {
                this.colors = colors;
            }
            return this;
        }

        public Builder sweepSpeed(float sweepSpeed) {
            this.sweepSpeed = sweepSpeed;
            return this;
        }

        public Builder rotationSpeed(float rotationSpeed) {
            this.rotationSpeed = rotationSpeed;
            return this;
        }

        public Builder strokeWidth(float strokeWidth) {
            this.strokeWidth = strokeWidth;
            return this;
        }

        public Builder style(int style) {
            this.style = style;
            return this;
        }

        public Builder sweepInterpolator(Interpolator interpolator) {
            this.sweepInterpolator = interpolator;
            return this;
        }

        public CircularProgressDrawable build() {
            return new CircularProgressDrawable(colors, strokeWidth, sweepSpeed, rotationSpeed, sweepInterpolator, style);
        }
    }
}
