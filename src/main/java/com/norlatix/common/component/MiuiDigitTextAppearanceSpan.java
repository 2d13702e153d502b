/*
 * A TextAppearanceSpan that also applies a typeface chosen by the miuiFontStyle value from the
 * same appearance style. The typeface is resolved once, in the constructor.
 */
package com.norlatix.common.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TextAppearanceSpan;

import com.norlatix.common.R;

/**
 * miui数字字体TextAppearanceSpan，使用miui数字字体
 */
public class MiuiDigitTextAppearanceSpan extends TextAppearanceSpan {
    /**
     * Resolved once, in the constructor. It may be null, which updateMeasureState allows for.
     */
    private Typeface typeface;

    public MiuiDigitTextAppearanceSpan(Context context, int appearance) {
        // -1 is passed through as the colorList argument of TextAppearanceSpan.
        this(context, appearance, -1);
    }

    public MiuiDigitTextAppearanceSpan(Context context, int appearance,
                                       int colorList) {
        super(context, appearance, colorList);

        // Reads the style from the resource id given as appearance, not from a view's attributes.
        TypedArray a = context.obtainStyledAttributes(appearance,
                R.styleable.Norlatix_MiuiDigitFont);
        int fontStyle = a.getInteger(R.styleable.Norlatix_MiuiDigitFont_miuiFontStyle, 0);
        a.recycle();
        typeface = FontUtils.FontType(context, fontStyle);
    }

    @Override
    public void updateMeasureState(TextPaint textPaint) {
        if (typeface != null) {
            textPaint.setTypeface(typeface);
        }
        if (getTextSize() > 0) {
            textPaint.setTextSize(getTextSize());
        }
    }
}
