/*
 * A text span that replaces the typeface of the paint it is applied to, for both drawing and
 * measuring. When the paint's current style asks for bold or italic that the new typeface lacks,
 * it imitates them with fake bold and a text skew.
 */
package com.norlatix.common.component;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

public class CustomTypefaceSpan extends TypefaceSpan {
    private final Typeface typeface;
    public CustomTypefaceSpan(String family, Typeface type) {
        super(family);
        typeface = type;
    }

    /**
     * Apply the custom typeface to the given Paint object, also keeping the bold and italic styling
     * of the given Paint object.
     */
    private static void applyTypeface(Paint paint, Typeface type) {
        int oldStyle;
        Typeface old = paint.getTypeface();
        if (old == null) {
            oldStyle = 0;
        } else {
            oldStyle = old.getStyle();
        }

        // These are the style bits the old typeface had but the new one lacks: an old BOLD_ITALIC
        // with a plain new face sets both bits, so both are faked.
        int fake = oldStyle & ~type.getStyle();
        if ((fake & Typeface.BOLD) != 0) {
            paint.setFakeBoldText(true);
        }

        if ((fake & Typeface.ITALIC) != 0) {
            paint.setTextSkewX(-0.25f);
        }

        paint.setTypeface(type);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        applyTypeface(ds, typeface);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        applyTypeface(paint, typeface);
    }
}
