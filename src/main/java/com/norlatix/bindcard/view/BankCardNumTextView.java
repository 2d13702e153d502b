/*
 * Draws a card-number string one character at a time with a gap between characters, shrinking the
 * paint's text size until the string fits between the horizontal paddings. setText(String) stores
 * the string, restores the original text size, requests layout and fits the string against the
 * width recorded by the last onMeasure. onMeasure records that width and shrinks the text again if
 * it still does not fit. measureText refills charWidths as a side effect, and onDraw advances by
 * those widths, so drawing relies on a measure of the current text at the current size.
 */
package com.norlatix.bindcard.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.norlatix.common.component.FontUtils;

/**
 * TextView, support letter space, automatically shrink when the text out of view's width.
 */
@SuppressLint("AppCompatCustomView")
public class BankCardNumTextView extends TextView {

    /**
     * Gap in pixels between neighbouring characters before scaling; setLetterSpan replaces it.
     */
    private static final int DEFAULT_LETTER_SPACING = 7;

    private Paint textPaint;
    private int letterSpacing;
    /**
     * Set only by setText(String) and never handed to TextView, so super.onDraw draws just
     * TextView's own text.
     */
    private String text;
    /**
     * Negative font top, so drawing at this y puts the font's top at y = 0; taken once in
     * initPaint from the size the paint had then.
     */
    private int baseline;
    /**
     * Per-character widths of the last measured text; onDraw indexes it by character position, so
     * it must match the current text's length.
     */
    private float[] charWidths;
    private int availableWidth;
    private int textHeight;
    private float originalTextSize;
    /**
     * Factor applied to the letter gap, running from 1 downward as the text is shrunk; e.g. 0.75
     * turns the gap of 7 into 5.25.
     */
    private float scale;

    public BankCardNumTextView(Context context) {
        this(context, null);
    }

    public BankCardNumTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public BankCardNumTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }


    private void initPaint() {
        // Same paint object TextView renders with, so the typeface and size changes here and later
        // also affect TextView's own drawing.
        textPaint = getPaint();
        Typeface typeface = FontUtils.getTypeface(getContext(), 2);
        if (typeface != null) {
            textPaint.setTypeface(typeface);
        }
        Paint.FontMetricsInt fontMetricsInt = textPaint.getFontMetricsInt();
        baseline = -fontMetricsInt.top;
        textHeight = fontMetricsInt.bottom - fontMetricsInt.top;
        letterSpacing = DEFAULT_LETTER_SPACING;
        // Kept so setText can undo earlier shrinking before fitting a new string.
        originalTextSize = textPaint.getTextSize();
        scale = 1;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (TextUtils.isEmpty(text)) {
            return;
        }
        int x = getPaddingLeft();
        for (int i = 0; i < text.length(); i++) {
            if (i > 0) {
                // The gap goes only between characters, never before the first.
                x += (letterSpacing * scale);
            }
            String content = String.valueOf(text.charAt(i));
            canvas.drawText(content, x, baseline, textPaint);
            x += charWidths[i];
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // Taken from the spec size whatever its mode; fitText reads it later, so before the first
        // measure it is 0 and fitText leaves the size alone.
        availableWidth = widthSize - getPaddingLeft() - getPaddingRight();
        if (TextUtils.isEmpty(text)) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        float width = measureText(text, scale);
        if (width > availableWidth) {
            // e.g. available 300 and measured 400 give scale 0.75, so a text size of 40 becomes
            // 30; the second measure refreshes charWidths for the new size.
            scale = availableWidth / width;
            float tentativelyTextSize = textPaint.getTextSize() * scale;
            if (tentativelyTextSize > 0) {
                textPaint.setTextSize((int) tentativelyTextSize);
                measureText(text, scale);
            }
            width = availableWidth;
        }
        // Once shrunk, the width is reported as exactly the available width rather than the
        // re-measured width.
        int measuredWidth = (int) (width + getPaddingLeft() + getPaddingRight());
        // Height comes from the font metrics and paddings only; heightMeasureSpec is not
        // consulted.
        int finalHeight = textHeight + getPaddingBottom() + getPaddingTop();
        setMeasuredDimension(measuredWidth, finalHeight);
    }

    private float measureText(String text, float scale) {
        if (TextUtils.isEmpty(text)) {
            return 0;
        }
        int length = text.length();
        charWidths = new float[length];
        // Overwrites charWidths so onDraw uses widths for this exact text and size; an empty
        // string returns before this and keeps the old array.
        textPaint.getTextWidths(text, charWidths);
        int width = 0;
        for (int i = 0; i < length; i++) {
            width += charWidths[i];
        }
        // e.g. "1234" with each digit 10 wide, spacing 7 and scale 1 gives 40 + 7 * 3 = 61.
        return width + letterSpacing * (length - 1) * scale;
    }

    /**
     * @param letterSpan space between letters.
     */
    public void setLetterSpan(int letterSpan) {
        // No layout is requested here; the new gap applies at the next measure and draw.
        letterSpacing = letterSpan;
    }

    public void setText(String text) {
        this.text = text;
        // Resets before fitting so each call shrinks from the original size instead of compounding
        // earlier reductions.
        textPaint.setTextSize(originalTextSize);
        requestLayout();
        scale = fitText(this.text, 1);
    }

    private float fitText(String text, float scale) {
        // Scales outside 0.01 to 1 restart at 1.
        if (scale < 0.01 || scale > 1) {
            scale = 1;
        }
        if (TextUtils.isEmpty(text)) {
            return scale;
        }
        float width = measureText(this.text, scale);
        if (width > availableWidth && availableWidth > 0) {
            // Each pass multiplies the text size by the ratio, truncated to whole pixels, and
            // recurses with the product of the ratios as the new scale, stopping once the string
            // fits or availableWidth is 0.
            float ratio = availableWidth / width;
            float tentativelyTextSize = textPaint.getTextSize() * ratio;
            if (tentativelyTextSize > 0) {
                textPaint.setTextSize((int) tentativelyTextSize);
                return fitText(text, ratio * scale);
            }
        }
        return scale;
    }
}
