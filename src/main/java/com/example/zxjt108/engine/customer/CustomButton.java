/*
 * A sliding on/off switch. It draws a gray track tinted with the theme color, whose alpha follows
 * the knob position, and a white knob that is either a half-width rectangle or a rounded square.
 * onMeasure sizes the view and calls initDrawingVal, which sets the knob's travel range and
 * starting point from isOpen. onTouchEvent drags the knob within that range, and on release
 * moveToDest animates it to one end, updates isOpen and notifies the SlideListener. setState jumps
 * straight to a state without animation, and the open flag survives recreation through a Bundle.
 */
package com.example.zxjt108.engine.customer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.core.view.MotionEventCompat;

import com.example.zxjt108.base.widget.R;

/**
 * 单一控件的滑动开关
 *
 */

public class CustomButton extends View {
    public static final int SHAPE_RECT = 1;
    public static final int SHAPE_CIRCLE = 2;
    /**
     * Inset in pixels between the track edge and the knob; it is also the knob's leftmost
     * position.
     */
    private static final int RIM_SIZE = 6;
    private static final int DEFAULT_COLOR_THEME = Color.parseColor("#ff00ee00");
    private final Paint paint = new Paint();
    private final int color_theme;
    private RectF frontCircleRect;
    private Rect frontRect;
    private Rect backRect;
    private RectF backCircleRect;
    private boolean isOpen;
    private int shape;
    private int eventLastX;//滑动操作最后一次手指的位置
    private int eventStartX;//滑动操作开始手指的位置
    private int min_left;//滑动块最小左边位置
    private int max_left;//滑动块最大左边位置
    /**
     * The knob's current left x, which onDraw reads and which drags and animations move.
     */
    private int frontRect_left;//每次重绘移动的距离
    /**
     * Track tint alpha from 0 to 255, derived as frontRect_left * 255 / max_left.
     */
    private int alpha;
    /**
     * Knob left where the current drag started; it is reset at each release and at each animation
     * end, so the next drag is measured from it.
     */
    private int frontRect_left_begin = RIM_SIZE;
    private int diffX = 0;
    private boolean slideable = true;
    private CustomButton.SlideListener listener = null;

    public CustomButton(Context context) {
        this(context, null);
    }

    public CustomButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setAntiAlias(true);
        // Reads themeColor, isOpen and shape from the slideswitch styleable, defaulting to
        // #ff00ee00, closed and SHAPE_RECT; recycle releases the TypedArray.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.slideswitch);
        color_theme = a.getColor(R.styleable.slideswitch_themeColor, DEFAULT_COLOR_THEME);
        isOpen = a.getBoolean(R.styleable.slideswitch_isOpen, false);
        shape = a.getInt(R.styleable.slideswitch_shape, SHAPE_RECT);
        a.recycle();
    }

    private void invalidateView() {
        // invalidate must be called on the UI thread, so from any other thread the redraw is
        // posted instead.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            invalidate();
        } else {
            postInvalidate();
        }
    }

    /**
     * Must run after measurement because it reads the measured size. In rect mode the knob is half
     * the width, so it travels from 6 to width/2. In circle mode the knob is a square of side
     * height - 12, so a 130x60 view gives max_left = 130 - 48 - 6 = 76. A closed switch starts at
     * 6 with alpha 0, an open one at max_left with alpha 255.
     */
    public void initDrawingVal() {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        backCircleRect = new RectF();
        frontCircleRect = new RectF();
        frontRect = new Rect();
        backRect = new Rect(0, 0, width, height);
        min_left = RIM_SIZE;
        if (shape == SHAPE_RECT) {
            max_left = width / 2;
        } else {
            max_left = width - (height - RIM_SIZE * 2) - RIM_SIZE;
        }
        if (isOpen) {
            frontRect_left = max_left;
            alpha = 255;
        } else {
            frontRect_left = RIM_SIZE;
            alpha = 0;
        }
        frontRect_left_begin = frontRect_left;
    }
    //以下为视图绘制函数

    /**
     * 测量View的宽高
     */
    public int measureDimension(int defaultSize, int measureSpec) {
        // EXACTLY takes the spec size, AT_MOST caps the default at the spec size, and UNSPECIFIED
        // keeps the default; for example, a default of 130 with AT_MOST 100 gives 100.
        int result = defaultSize;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else if (specMode == MeasureSpec.AT_MOST) {
            result = Math.min(result, specSize);
        }
        return result;
    }

    public void moveToDest(final boolean toRight) {
        // Animates the knob from its current left to max_left or min_left over 500 ms. Each frame
        // recomputes alpha from the position, so a left of 38 with a max of 76 gives 127.
        ValueAnimator va = ValueAnimator.ofInt(frontRect_left, (toRight) ? max_left : min_left);
        va.setDuration(500);
        va.setInterpolator(new AccelerateDecelerateInterpolator());
        va.start();
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                frontRect_left = (Integer) animation.getAnimatedValue();
                alpha = (int) (frontRect_left * 255.0f / max_left);
                invalidateView();
            }
        });
        va.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                // isOpen, the listener callback and the drag origin change only once the animation
                // ends, so while it runs isOpen still holds the old state.
                if (toRight) {
                    isOpen = true;
                    if (listener != null) {
                        listener.open();
                    }
                    frontRect_left_begin = max_left;
                } else {
                    isOpen = false;
                    if (listener != null) {
                        listener.close();
                    }
                    frontRect_left_begin = min_left;
                }
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Rect mode draws the gray track, then the theme color at the current alpha over it, then
        // a white knob from frontRect_left to width/2 + frontRect_left - 6. At max_left = width/2
        // the knob therefore ends 6 px from the right edge.
        if (shape == SHAPE_RECT) {
            paint.setColor(Color.GRAY);
            canvas.drawRect(backRect, paint);
            paint.setColor(color_theme);
            paint.setAlpha(alpha);
            canvas.drawRect(backRect, paint);
            frontRect.set(frontRect_left, RIM_SIZE, getMeasuredWidth() / 2 + frontRect_left - RIM_SIZE, getMeasuredHeight() - RIM_SIZE);
            paint.setColor(Color.WHITE);
            canvas.drawRect(frontRect, paint);
        } else {
            // Corner radius is half the track height minus the inset. With a height of 60 it is
            // 24, half of the 48 px knob, so the knob is drawn as a circle.
            int r = (int) (backRect.height() / 2 - RIM_SIZE);
            //底背景边缘
            paint.setColor(Color.GRAY);
            backCircleRect.set(backRect);
            canvas.drawRoundRect(backCircleRect, r, r, paint);
            //底背景
            paint.setColor(color_theme);
            paint.setAlpha(alpha);
            canvas.drawRoundRect(backCircleRect, r, r, paint);
            //滑块
            frontRect.set(frontRect_left, RIM_SIZE, frontRect_left + backRect.height() - (RIM_SIZE * 2), backRect.height() - RIM_SIZE);
            frontCircleRect.set(frontRect);
            paint.setColor(Color.WHITE);
            canvas.drawRoundRect(frontCircleRect, r, r, paint);
        }
    }

    /**
     * 设置view的宽高
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Defaults to 130x60 when unconstrained. A circle switch narrower than it is tall is
        // widened to twice its height (40x60 becomes 120x60) before initDrawingVal recomputes the
        // knob range.
        int width = measureDimension(130, widthMeasureSpec);
        int height = measureDimension(60, heightMeasureSpec);
        if (shape == SHAPE_CIRCLE && width < height) {
            width = 2 * height;
        }
        setMeasuredDimension(width, height);
        initDrawingVal();
    }

    /**
     * onRestoreInstanceState在onStart之后被调用的，尽管onSaveInstanceState和onRestoreInstanceState方法不是Android生命周期方法，
     * 但任何View在reCreate的时候都将会被调用。
     *
     * @param state view的状态集合
     */
    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Only a Bundle from onSaveInstanceState is unpacked, and the inner parent state goes to
        // super. The knob position is recomputed from the restored isOpen only when initDrawingVal
        // runs again.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            isOpen = bundle.getBoolean("isOpen");
            state = bundle.getParcelable("instanceState");
        }
        super.onRestoreInstanceState(state);
    }

    /**
     * 在某些情况下，你可能想要保存View的当前状态，然后在将来通过onRestoreInstanceState (Parcelable)进行恢复。
     * 例如，如果你创建了一个执行实时计算的View，将这个实时计算的结果(记录它的开始时间、最后执行时间、最后用户看到的位置)记录下来是一个非常不错的主意。
     * 那样，用户可以立即看到他们进入程序时的结果。
     * View的onSaveInstanceState()等回调函数返回一个Parcelable ，View在被破坏前的所有状态都放在了这个Parcelable 里。
     * 比如某个值为int则用Bundle.putInt() 存起来。
     * 此方法只当该View有ID的时候才会被调用。
     *
     * @return 保存了开关状态的Bundle
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("instanceState", super.onSaveInstanceState());
        bundle.putBoolean("isOpen", isOpen);
        return bundle;
    }

    //以下为手势事件处理函数
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When slideable is false, touches go to the default View handling and the knob stays
        // where it is.
        if (!slideable) {
            return super.onTouchEvent(event);
        }
        int action = MotionEventCompat.getActionMasked(event);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen X is recorded as the origin that drag offsets are measured from.
                eventStartX = (int) event.getRawX();
                break;

            case MotionEvent.ACTION_MOVE:
                eventLastX = (int) event.getRawX();
                diffX = eventLastX - eventStartX;
                // The knob follows the finger from where the drag began, clamped to [min_left,
                // max_left]; for example, a begin of 6 plus a 50 px drag gives 56.
                int newleft = (int) (frontRect_left_begin + diffX);
                //达到改变的距离
                newleft = newleft > max_left ? max_left : newleft;
                newleft = newleft < min_left ? min_left : newleft;
                //范围判定
                if (newleft < min_left || newleft > max_left) return true;
                this.frontRect_left = newleft;
                alpha = (int) (255.0f * newleft / max_left);
                invalidateView();
                break;

            case MotionEvent.ACTION_UP:
                // On release the knob heads to the half it is in (right if its left is greater
                // than max_left / 2). A movement under 3 px counts as a tap and reverses that
                // choice, so tapping a closed switch at 6 with a max of 76 (6 > 38 is false) opens
                // it.
                int upDiffX = (int) (event.getRawX() - eventStartX);
                frontRect_left_begin = frontRect_left;
                boolean moveToRight = frontRect_left_begin > max_left / 2;
                moveToRight = Math.abs(upDiffX) < 3 ? !moveToRight : moveToRight;
                moveToDest(moveToRight);
                break;
        }
        return true;
    }

    //以下为其他响应函数

    /**
     * 设置形状类型
     */
    public void setShapeType(int shape) {
        // onDraw picks up the new shape on the next draw, but max_left is recomputed only by
        // initDrawingVal.
        this.shape = shape;
    }

    /**
     * 设置动画监听器
     */
    public void setSlideListener(CustomButton.SlideListener listener) {
        this.listener = listener;
    }

    /**
     * 是否允许滑动
     */
    public void setSlideable(boolean slideable) {
        this.slideable = slideable;
    }

    /**
     * 设置开关状态
     */
    public void setState(boolean isOpen) {
        // Applies the state at once: initDrawingVal snaps the knob to its end, the view redraws,
        // and the listener is told open or close immediately, with no animation.
        this.isOpen = isOpen;
        initDrawingVal();
        invalidateView();
        if (null != listener) {
            if (isOpen) listener.open();
            else listener.close();
        }
    }

    /**
     * Called when an animation finishes at either end, and whenever setState runs.
     */
    public interface SlideListener {
        void open();

        void close();
    }
}
