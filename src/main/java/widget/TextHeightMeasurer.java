/*
 * Estimates text height by measuring one representative glyph chosen from the text's first
 * character, caching results per glyph, text size and typeface. All callers share a static cache
 * and a static Rect, both accessed only under the cache's lock.
 */
package widget;

import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.SparseArray;

public final class TextHeightMeasurer {
    private static final char[] UPPER_SAMPLE = new char[]{'M'};
    private static final char[] LOWER_SAMPLE = new char[]{'m'};
    private static final char[] DIGIT_SAMPLE = new char[]{'8'};
    private static final SparseArray<Float> heightCache = new SparseArray<>();
    private static final Rect textBounds = new Rect();

    static {
        new SparseArray<>();
        new Rect();
        new Rect();
    }

    /**
     * Lowercase ASCII letters use 'm', ASCII digits use '8', and everything else, including null
     * or empty text, uppercase letters and non-ASCII characters, uses 'M'.
     */
    public static float getTextHeight(Paint paint, String text) {
        char[] sample;
        if (!TextUtils.isEmpty(text)) {
            char first = text.charAt(0);
            sample = UPPER_SAMPLE;
            if (first >= 'a' && first <= 'z') {
                sample = LOWER_SAMPLE;
            } else {
                if (first >= '0') {
                    if (first <= '9') {
                        sample = DIGIT_SAMPLE;
                    }
                }
            }
        } else {
            sample = UPPER_SAMPLE;
        }

        return measureHeight(sample, paint);
    }

    private static float measureHeight(char[] sample, Paint paint) {
        char sampleChar = sample[0];
        // Text size is truncated to an int, so sizes 14.0 and 14.9 share a cache entry.
        int textSize = (int) paint.getTextSize();
        Typeface typeface = paint.getTypeface();
        // Cache key combines the sample character, the text size and the typeface
        int key = sampleChar << 15;
        if (typeface != Typeface.DEFAULT) {
            if (typeface == Typeface.DEFAULT_BOLD) {
                key += textSize + 4096;
            } else if (typeface == Typeface.MONOSPACE) {
                key += textSize + 8192;
            } else if (typeface != null) {
                // Any other typeface keys on its own hash, so it never shares the default's entry
                key = 31 * (key + textSize) + typeface.hashCode();
            } else {
                key += textSize;
            }
        } else {
            key += textSize;
        }

        // Lookup, measurement and insertion happen under one lock because getTextBounds writes
        // into the shared textBounds Rect.
        synchronized (heightCache) {
            Float cached = heightCache.get(key);
            if (cached != null) {
                return cached;
            } else {
                paint.getTextBounds(sample, 0, 1, textBounds);
                // The height is the integer bounds height of the single sample glyph, so it covers
                // that glyph's ink rather than the full line height.
                float height = textBounds.height();
                heightCache.put(key, height);
                return height;
            }
        }
    }
}
