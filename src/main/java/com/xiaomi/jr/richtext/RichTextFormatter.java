package com.xiaomi.jr.richtext;

import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.TextView;

/**
 * Shows HTML-marked text (bold, colours, links) in a text view; links open in the app without
 * an underline.
 */
public class RichTextFormatter {

    public static void applyRichText(TextView textView, String text) {
        // Null text clears the view.
        if (text == null) {
            textView.setText(null);
            return;
        }
        // HTML collapses newlines as whitespace, so they are turned into <br> to keep line breaks.
        Spanned html = Html.fromHtml(text.replace("\n", "<br>"), Html.FROM_HTML_MODE_LEGACY);
        SpannableStringBuilder builder = new SpannableStringBuilder(html);
        for (URLSpan span : builder.getSpans(0, builder.length(), URLSpan.class)) {
            int start = builder.getSpanStart(span);
            int end = builder.getSpanEnd(span);
            builder.removeSpan(span);
            // Same range and URL as the replaced span; only the span class changes, to drop the
            // underline.
            builder.setSpan(new NoUnderlineURLSpan(span.getURL()), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(builder);
        // Without LinkMovementMethod, the link spans don't react to taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
