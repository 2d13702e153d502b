package com.norlatix.common.component;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The typefaces of amounts and card numbers. The product fonts aren't shipped; each style maps to
 * the closest system family (0 the regular digits, 1 card numbers, 2 light text).
 */
public final class FontUtils {

    /**
     * value is the style int callers pass; family is the system font family used for it.
     */
    public enum FontType {
        MITYPE(0, "sans-serif-medium"),
        FARRINGTON(1, "monospace"),
        LANTING_LIGHT(2, "sans-serif-light");

        private final int value;
        private final String family;

        FontType(int value, String family) {
            this.value = value;
            this.family = family;
        }

        public int toInt() {
            return value;
        }

        /**
         * Unknown style values fall back to MITYPE, so a bad style still yields a typeface.
         */
        static FontType of(int value) {
            for (FontType type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return MITYPE;
        }
    }

    private FontUtils() {
    }

    public static Typeface getTypeface(Context context, int fontStyle) {
        // The weight is always NORMAL; only the family changes the look.
        return Typeface.create(FontType.of(fontStyle).family, Typeface.NORMAL);
    }

    /** Same as getTypeface. */
    public static Typeface FontType(Context context, int fontStyle) {
        return getTypeface(context, fontStyle);
    }
}
