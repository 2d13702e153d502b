/*
 * Draws a camera scan overlay: a translucent mask over the display except a target rectangle, blue
 * corner brackets around that rectangle, an invisible outline, and a centered hint line above it.
 * The caller supplies the rectangle through setCenterRect, and until then onDraw paints nothing.
 * The hint can be swapped and restored, and each change posts a redraw. The mask color can be
 * reloaded from resources.
 */
package com.xiaomi.jr.feature.bankcard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.xiaomi.jr.common.utils.DensityUtils;

public class OverLayerTopView extends View {
    /**
     * Pixels of clear space left between the target rectangle and the mask, so a ring 2 px wide
     * around the card area stays unmasked.
     */
    private static final int BORDER_GAP = 2;
    private static final int CORNER_LENGTH = 50;
    private static final int CORNER_THICKNESS = 3;
    private Paint cornerPaint;
    private Paint borderPaint;
    private Paint maskPaint;
    private Paint textPaint;
    private Rect centerRect;

    /**
     * Full display size captured once at construction; the mask is sized to the display, not to
     * this view's own bounds.
     */
    private int screenWidth;
    private int screenHeight;

    private int hintMargin;
    private String defaultHint;
    private String hintText;

    public OverLayerTopView(Context context) {
        this(context, null);
    }

    public OverLayerTopView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OverLayerTopView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        initPaints();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        hintMargin = DensityUtils.dpToPx(context, 24f);
        defaultHint = getResources().getString(R.string.bankcard_camera_hint);
        hintText = defaultHint;
    }

    private void initPaints() {
        // Fully transparent outline of the scan area
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setColor(Color.RED);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(5);
        borderPaint.setAlpha(0);

        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskPaint.setColor(getResources().getColor(R.color.bankcard_scan_mask_color));
        maskPaint.setStyle(Paint.Style.FILL);

        cornerPaint = new Paint();
        // The color literal has a zero alpha byte, so it would draw nothing on its own; setAlpha
        // must come after setColor to make the brackets visible at alpha 150.
        cornerPaint.setColor(0x3D73F2);
        cornerPaint.setAlpha(150);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setStrokeWidth(3);
        textPaint.setTextSize(45);
    }

    public void resetMaskColor() {
        maskPaint.setColor(getResources().getColor(R.color.bankcard_scan_mask_color));
    }

    public void setCenterRect(Rect centerRect) {
        this.centerRect = centerRect;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With no target rectangle there is nothing to frame, so the view draws nothing rather
        // than a full mask.
        if (centerRect == null) {
            return;
        }
        drawMask(canvas);
        drawCorners(canvas);
        canvas.drawRect(centerRect, borderPaint);
        drawHint(canvas);

        super.onDraw(canvas);
    }

    // Covers everything outside the center rect with the mask color
    private void drawMask(Canvas canvas) {
        // Four bands: full-width strips above and below, then left and right strips between them.
        // For a rect with top 100 and bottom 400, the top strip covers y 0 to 98 and the side
        // strips cover y 98 to 402.
        canvas.drawRect(0, 0, screenWidth, centerRect.top - BORDER_GAP, maskPaint);
        canvas.drawRect(0, centerRect.bottom + BORDER_GAP, screenWidth, screenHeight, maskPaint);
        canvas.drawRect(0, centerRect.top - BORDER_GAP, centerRect.left - BORDER_GAP, centerRect.bottom + BORDER_GAP,
                maskPaint);
        canvas.drawRect(centerRect.right + BORDER_GAP, centerRect.top - BORDER_GAP, screenWidth,
                centerRect.bottom + BORDER_GAP, maskPaint);
    }

    /**
     * Each corner gets two bars forming an L. At the bottom-left, the horizontal bar spans left-2
     * to left+50 and bottom-3 to bottom+2, and the vertical bar spans left-2 to left+3 and
     * bottom-50 to bottom.
     */
    private void drawCorners(Canvas canvas) {
        canvas.drawRect(centerRect.left - BORDER_GAP, centerRect.bottom - CORNER_THICKNESS,
                centerRect.left + CORNER_LENGTH, centerRect.bottom + BORDER_GAP, cornerPaint);
        canvas.drawRect(centerRect.left - BORDER_GAP, centerRect.bottom - CORNER_LENGTH,
                centerRect.left + CORNER_THICKNESS, centerRect.bottom, cornerPaint);
        canvas.drawRect(centerRect.left - BORDER_GAP, centerRect.top - BORDER_GAP,
                centerRect.left + CORNER_LENGTH, centerRect.top + CORNER_THICKNESS, cornerPaint);
        canvas.drawRect(centerRect.left - BORDER_GAP, centerRect.top,
                centerRect.left + CORNER_THICKNESS, centerRect.top + CORNER_LENGTH, cornerPaint);
        canvas.drawRect(centerRect.right - CORNER_LENGTH, centerRect.top - BORDER_GAP,
                centerRect.right + BORDER_GAP, centerRect.top + CORNER_THICKNESS, cornerPaint);
        canvas.drawRect(centerRect.right - CORNER_THICKNESS, centerRect.top,
                centerRect.right + BORDER_GAP, centerRect.top + CORNER_LENGTH, cornerPaint);
        canvas.drawRect(centerRect.right - CORNER_LENGTH, centerRect.bottom - CORNER_THICKNESS,
                centerRect.right + BORDER_GAP, centerRect.bottom + BORDER_GAP, cornerPaint);
        canvas.drawRect(centerRect.right - CORNER_THICKNESS, centerRect.bottom - CORNER_LENGTH,
                centerRect.right + BORDER_GAP, centerRect.bottom, cornerPaint);
    }

    private void drawHint(Canvas canvas) {
        // The y value is the text baseline, placed 24dp above the rectangle's top and centered on
        // its x midpoint.
        canvas.drawText(hintText, centerRect.centerX(), centerRect.top - hintMargin, textPaint);
    }

    public void setHintText(String hint) {
        hintText = hint;
        // postInvalidate queues the redraw through the view's message queue, so the hint can be
        // changed from a non-UI thread.
        postInvalidate();
    }

    public void resetHintText() {
        hintText = defaultHint;
        postInvalidate();
    }
}
