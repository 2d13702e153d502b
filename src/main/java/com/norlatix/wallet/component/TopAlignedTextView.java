/*
 * A text view whose glyphs sit flush against its top edge. It turns off font padding, shifts
 * drawing up by the first line's descent, and reports the text layout's height as its measured
 * height.
 */
package com.norlatix.wallet.component;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.norlatix.common.component.MiuiDigitFontTextView;

public class TopAlignedTextView extends MiuiDigitFontTextView {
    public TopAlignedTextView(Context context) {
        this(context, null);
    }

    public TopAlignedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIncludeFontPadding(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getLayout() != null) {
            // Without a layout there is no descent to subtract, so drawing proceeds unshifted.
            canvas.translate(0, -getLayout().getLineDescent(0));
        }
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 以文字布局的高度作为测量高度，去掉上下多余的留白
        setMeasuredDimension(getMeasuredWidth(), getLayout().getHeight());
    }
}
