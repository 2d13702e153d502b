/*
 * Overlay that draws up to two strings and two rectangles handed in by callers. Each setter stores
 * its value and calls invalidate, and onDraw then paints every element that is not null. Text is
 * placed at fixed pixel offsets that ignore the view size. Rectangles are drawn at their
 * coordinates as given, in this view's own space.
 */
package com.xiaomi.jr.facepp;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * 该类用来调试，在界面上绘制调试文字和矩形框
 */
public class DebugView extends View {
    private String topText;
    private Rect topRect;
    private String bottomText;
    private Rect bottomRect;

    private Paint titlePaint;
    private Paint subtitlePaint;
    private Paint blueBoxPaint;
    private Paint greenBoxPaint;

    public DebugView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initPaints();
    }

    /**
     * Box paints use STROKE so only outlines are drawn and the content beneath stays visible; the
     * top box is 2 px blue and the bottom one is 1 px green.
     */
    private void initPaints() {
        titlePaint = new Paint();
        titlePaint.setTextSize(60f);
        titlePaint.setColor(Color.DKGRAY);

        subtitlePaint = new Paint();
        subtitlePaint.setTextSize(40f);
        subtitlePaint.setColor(Color.GREEN);

        // blue box
        blueBoxPaint = new Paint();
        blueBoxPaint.setStyle(Paint.Style.STROKE);
        blueBoxPaint.setColor(Color.BLUE);
        blueBoxPaint.setStrokeWidth(2f);

        // green box
        greenBoxPaint = new Paint();
        greenBoxPaint.setStyle(Paint.Style.STROKE);
        greenBoxPaint.setColor(Color.GREEN);
        greenBoxPaint.setStrokeWidth(1f);
    }

    public void setBottomRect(Rect bottom) {
        bottomRect = bottom;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Each element is skipped while null, so passing null to its setter removes it on the next
        // draw.
        if (topText != null) {
            canvas.drawText(topText, 50, 200, titlePaint);
        }

        if (topRect != null) {
            canvas.drawRect(topRect.left, topRect.top, topRect.right, topRect.bottom, blueBoxPaint);
        }

        if (bottomRect != null) {
            canvas.drawRect(bottomRect.left, bottomRect.top, bottomRect.right, bottomRect.bottom,
                    greenBoxPaint);
        }

        if (bottomText != null) {
            // Like the title at (50, 200), this baseline at (200, 600) is a fixed pixel position
            // and can fall outside a small view.
            canvas.drawText(bottomText, 200, 600, subtitlePaint);
        }
        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    public void setBottomText(String text) {
        bottomText = text;
        invalidate();
    }

    public void setTopText(String text) {
        topText = text;
        invalidate();
    }

    public void setTopRect(Rect top) {
        topRect = top;
        invalidate();
    }
}
