/*
 * Draws a face-scan mask: a white surface with a transparent circular hole, a ring just inside its
 * edge, and a progress arc whose angle an ObjectAnimator drives through setSweepAngle.
 * setMaskCircle must come before drawing. setProgressAnimator must come before setState with
 * START, SWEEP or RESET, because those modes use its animator and SweepInterpolator. setState logs
 * each change through MifiLogAspect, then sets the interpolator's mode and restarts or stops the
 * animation, or just redraws.
 */
package com.xiaomi.jr.facepp;

import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.xiaomi.jr.common.utils.MifiLogAspect;
import com.xiaomi.jr.common.utils.MifiLog;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class FaceScanView extends View {
    private static JoinPoint.StaticPart logStaticPart;

    static {
        initJoinPoints();
    }

    public static int MODE_START = 1;
    public static int MODE_SWEEP = 2;
    public static int MODE_RESET = 3;
    public static int MODE_DONE = 4;

    private final Paint fillPaint;
    private final Paint ringPaint;
    private final Paint sweepPaint;
    private final Paint overlayPaint;

    private float centerX;
    private float centerY;
    private float radius;
    private float sweepAngle;

    private float strokeRadius;
    private RectF arcBounds;

    private ObjectAnimator sweepAnimator;
    private SweepInterpolator interpolator;
    private int mode;

    public FaceScanView(Context context) {
        this(context, null);
    }

    public FaceScanView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FaceScanView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // A software layer gives the view its own offscreen bitmap, so the DST_OUT circle erases
        // only pixels this view drew instead of leaving an opaque patch.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setAlpha(255);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        overlayPaint.setStyle(Paint.Style.FILL);
        overlayPaint.setColor(Color.parseColor("#99000A1F"));

        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(20f);
        ringPaint.setStrokeCap(Paint.Cap.ROUND);
        ringPaint.setColor(Color.parseColor("#DEEBFF"));

        sweepPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        sweepPaint.setStyle(Paint.Style.STROKE);
        sweepPaint.setStrokeWidth(20f);
        sweepPaint.setStrokeCap(Paint.Cap.ROUND);
        sweepPaint.setColor(Color.WHITE);
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("FaceScanView.java", FaceScanView.class);
        logStaticPart = factory.makeSJP("method-call",
                factory.makeMethodSig("89", "i", "com.xiaomi.jr.common.utils.MifiLog",
                        "java.lang.String:[Ljava.lang.String;", "message:options", "", "void"), 176);
    }

    public float getSweepAngle() {
        return sweepAngle;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Radius stays 0 until setMaskCircle, which also builds arcBounds, so nothing is drawn
        // before the geometry exists.
        if (radius <= 0) {
            return;
        }

        canvas.drawColor(Color.WHITE);
        canvas.drawCircle(centerX, centerY, radius, fillPaint);
        canvas.drawCircle(centerX, centerY, strokeRadius, ringPaint);
        // Start angle 90 is the bottom of the circle on Android's clockwise canvas; a sweepAngle
        // of 360 closes the full ring.
        canvas.drawArc(arcBounds, 90, sweepAngle, false, sweepPaint);
        if (mode == MODE_DONE) {
            canvas.drawCircle(centerX, centerY, radius, overlayPaint);
        }
    }

    /**
     * There is no invalidate here, so new geometry shows on the next draw. Example: radius 200
     * gives strokeRadius 190, so the 20 px ring spans 180 to 200.
     */
    public void setMaskCircle(float centerX, float centerY, float radius) {
        this.centerX = centerX;
        this.centerY = centerY;
        this.radius = radius;
        strokeRadius = radius - 10f;

        arcBounds = new RectF(this.centerX - strokeRadius, this.centerY - strokeRadius,
                this.centerX + strokeRadius, this.centerY + strokeRadius);
    }

    /**
     * Example: 1000 ms becomes 1300, with a 500 ms ease-in to 260 degrees and a 300 ms final
     * sweep.
     */
    public void setProgressAnimator(int duration) {
        // 时长额外增加 300ms
        duration += 300;
        interpolator = new SweepInterpolator(duration, 500, 300, 260);

        // The property name SweepAngle resolves to setSweepAngle; each frame maps the interpolated
        // fraction onto 0 to 360 degrees.
        sweepAnimator = ObjectAnimator.ofFloat(this, "SweepAngle", 0f, 360f);
        sweepAnimator.setDuration(duration);
        sweepAnimator.setInterpolator(interpolator);
    }

    public void setState(int state) {
        try {
            // 通过 MifiLogAspect 记录日志
            String message = "setState: " + state;
            String[] options = new String[0];
            JoinPoint joinPoint = Factory.makeJP(logStaticPart, this, null, message, options);
            MifiLogAspect aspect = MifiLogAspect.aspectOf();
            Object[] closureState = {this, message, options, joinPoint};
            // The aspect's around advice receives the closure, and the MifiLog.i call happens only
            // when the advice proceeds into FaceScanViewInvoker.run and then logMessage.
            aspect.aroundCallAutoTaggedMifiLog(new FaceScanViewInvoker(closureState).linkClosureAndJoinPoint(4096));
            mode = state;
            if (state == MODE_START || state == MODE_SWEEP) {
                // SWEEP only switches the interpolator; the running animator keeps going, and its
                // next frames follow the sweep curve from the current angle.
                interpolator.setMode(state);

                // 如果上一个动画还没有完成，则结束掉
                if (state == MODE_START) {
                    if (sweepAnimator.isStarted()) {
                        sweepAnimator.end();
                    }
                    sweepAnimator.start();
                }
            } else if (state == MODE_RESET) {
                // end() comes first because it pushes the animator's final value through
                // setSweepAngle; zeroing afterwards ensures the ring is drawn empty.
                if (sweepAnimator.isStarted()) {
                    sweepAnimator.end();
                }
                sweepAngle = 0f;
                invalidate();
            } else if (state == MODE_DONE) {
                invalidate();
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    public void setSweepAngle(float sweepAngle) {
        this.sweepAngle = sweepAngle;
        invalidate();
    }

    static final void logMessage(FaceScanView view, String message, String[] options, JoinPoint joinPoint) {
        MifiLog.i(message, options);
    }

    // 原样抛出受检异常，不做包装
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable is thrown; the RuntimeException
        // return type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }

    /**
     * Maps the animator's time fraction to a fraction of 360 degrees. START eases to sweepDegrees
     * and then wobbles, while SWEEP eases from the current angle to the full circle.
     */
    private class SweepInterpolator implements TimeInterpolator {
        private int sweepDegrees;
        private int duration;
        private int activeDuration;
        private int holdDuration;

        private float startProgress;
        private float startFraction;
        private float sweepStartTime;

        private int mode;

        SweepInterpolator(int duration, int activeDuration, int holdDuration, int sweepDegrees) {
            // Clamped to at least active plus hold, 800 ms here, so both phases fit within the 0
            // to 1 fraction.
            this.duration = duration < activeDuration + holdDuration
                    ? activeDuration + holdDuration
                    : duration;
            this.activeDuration = activeDuration;
            this.holdDuration = holdDuration;
            this.sweepDegrees = sweepDegrees;
        }

        public void setMode(int mode) {
            this.mode = mode;
            if (mode == MODE_START) {
                startProgress = 0f;
                startFraction = 0;
                sweepStartTime = 0;
            }
        }

        @Override
        public float getInterpolation(float input) {
            if (mode == MODE_START) {
                // Example with duration 1300: activeFraction is about 0.385, so at input 0.19 the
                // quadratic ease gives about 0.24 of 260/360, roughly 63 degrees, reaching 260 at
                // the phase end.
                float activeFraction = activeDuration * 1f / duration;
                if (input < activeFraction) {
                    return input * input / (activeFraction * activeFraction)
                            * (sweepDegrees / 360f);
                } else {
                    if (sweepStartTime == 0) {
                        sweepStartTime = input;
                    }
                    // Elapsed fraction is converted to 300 ms periods, so the sine swings the
                    // angle 10 degrees either side of sweepDegrees once per 300 ms; at time 0 it
                    // adds nothing.
                    float time = (input - sweepStartTime) / (300 / (float) duration);
                    return sweepDegrees / 360f + 10f / 360f * (float) Math.sin(2 * time * Math.PI);
                }
            } else if (mode == MODE_SWEEP) {
                // 开始扫描时记录起始进度和当前角度，从当前角度继续扫完 360 度
                if (startProgress == 0f) {
                    startProgress = input;
                    startFraction = sweepAngle / 360f;
                }

                // The final ease lasts the hold fraction, capped by the input left before 1.
                // Example: for duration 1300 and an entry at 260 degrees, halfway returns 0.722 +
                // 0.25 × 0.278, about 285 degrees.
                float duration = Math.min(holdDuration * 1f / this.duration, 1 - startProgress);
                float time = input - startProgress;
                if (time < duration) {
                    return startFraction + time * time / (duration * duration)
                            * (1 - startFraction);
                } else {
                    return 1f;
                }
            }
            return 0;
        }
    }
}
