/*
 * Draws a circular progress indicator: a black ring with a colored arc on top that sweeps
 * clockwise from twelve o'clock in proportion to progress over max. onMeasure makes the view a
 * square of the smaller available side and scales the ring width and radius from that side. onDraw
 * then places both shapes from those two values. setProgress redraws at once, while setMax only
 * takes effect on the next draw.
 */
package com.norlatix.facelive.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

/**
 * 显示当前采集进度的自定义进度条
 */

public class CircleProgressBar extends View {

    /** 默认绘制圆环内半径 */
    private static final int DEFAULT_RADIUS = 75;

    /** 默认环宽 */
    private static final int DEFAULT_STROKE_WIDTH = 20;

    SweepGradient gradient = null;

    /**
     * Starts full, at 100 of 100, so a new view draws a complete arc.
     */
    private int progress = 100;
    private int max = 100;
    private int strokeWidth = DEFAULT_STROKE_WIDTH;
    private int radius = DEFAULT_RADIUS;

    private Paint paint = new Paint();
    private RectF arcRect = new RectF();

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        gradient = new SweepGradient(
                this.getWidth() / 2, this.getHeight() / 2,
                new int[]{0xFFFE9A8E, 0xFF3FD1E4, 0xFFDC968E},
                null);
    }

    public int getMax()
    {
        return max;
    }

    public int getProgress()
    {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        paint.setAntiAlias(true);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);

        //绘制底部圆环
        paint.setColor(0xFF000000);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        // The center sits at strokeWidth + radius on both axes, which is the middle of the square;
        // for a 380 px side that is 40 + 150 = 190.
        canvas.drawCircle(strokeWidth + radius, strokeWidth + radius, radius, paint);

        //绘制当前采集进度圆弧
        paint.setColor(0xFF3FD1E4);
        arcRect.set(strokeWidth, strokeWidth, strokeWidth + 2 * radius, strokeWidth + 2 * radius);
        // The sweep is progress / max times 360, computed in float; 50 of 100 gives 180 degrees, a
        // half ring ending at six o'clock.
        canvas.drawArc(arcRect, -90, (float) progress / max * 360, false, paint);

        // Returns the shared Paint to its defaults; each draw sets color, width and style again
        // before it paints.
        paint.reset();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec,
                             int heightMeasureSpec) {
        int minWH = View.MeasureSpec.getSize(widthMeasureSpec);
        int h = View.MeasureSpec.getSize(heightMeasureSpec);
        if (minWH > h) {
            minWH = h;
        }

        //设置环宽和饼状半径
        try {
            // Both sizes keep the default proportions out of 75*2 + 20*2 = 190 units; a 380 px
            // side gives strokeWidth 40 and radius 150, leaving a small margin outside the ring.
            strokeWidth = minWH * DEFAULT_STROKE_WIDTH / (DEFAULT_RADIUS * 2 + DEFAULT_STROKE_WIDTH * 2);
            radius = minWH * DEFAULT_RADIUS / (DEFAULT_RADIUS * 2 + DEFAULT_STROKE_WIDTH * 2);
        } catch (Exception e) {
            strokeWidth = 1;
            radius = 1;
        }

        //设置当前View的大小
        setMeasuredDimension(minWH, minWH);
    }

    public void setMax(int max)
    {
        this.max = max;
    }

    /**
     * 刷新
     */
    public void setProgress(int progress)
    {
        this.progress = progress;
        invalidate();
    }

}
