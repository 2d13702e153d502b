package com.norlatix.ucashier.utils;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.widget.TextView;

/**
 * Text styling for cashier items.
 */
public final class TextHighlighter {
    private TextHighlighter() {
    }

    /**
     * Shows text with the last occurrence of part in bold; text without part is shown plain.
     */
    public static void highlight(TextView view, String text, String part) {
        // Neither text nor part may be null.
        SpannableString span = new SpannableString(text);
        // Last match only: "pay 10 of 10" with part "10" bolds characters 10 to 12.
        int start = text.lastIndexOf(part);
        if (start >= 0) {
            span.setSpan(new StyleSpan(Typeface.BOLD), start, start + part.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        view.setText(span);
    }

    /**
     * Sets the same left and right padding, keeping top and bottom.
     */
    public static void applyPadding(TextView view, int horizontalPadding) {
        // Only left and right change.
        view.setPadding(horizontalPadding, view.getPaddingTop(), horizontalPadding,
                view.getPaddingBottom());
    }
}
