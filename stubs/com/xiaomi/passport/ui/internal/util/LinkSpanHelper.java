package com.xiaomi.passport.ui.internal.util;

import android.content.Context;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;

/* Stand-in for the Xiaomi passport (sign-in) SDK class of the same name, which is not served:
 * only the members this project calls. Not the real SDK. */
public class LinkSpanHelper {
    public interface OnSpanLinkClickListener {
        void onLinkClicked(View widget, String data);
    }

    /** Turns the html links of text into spans that call the listener with the link. */
    public static CharSequence adaptLinkStyleAndAction(Context context, CharSequence text, Integer linkColor,
            final boolean underline, final OnSpanLinkClickListener listener) {
        Spanned spanned = Html.fromHtml(text == null ? "" : text.toString());
        SpannableStringBuilder builder = new SpannableStringBuilder(spanned);
        for (final URLSpan urlSpan : builder.getSpans(0, builder.length(), URLSpan.class)) {
            int start = builder.getSpanStart(urlSpan);
            int end = builder.getSpanEnd(urlSpan);
            builder.removeSpan(urlSpan);
            final Integer color = linkColor;
            builder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (listener != null) {
                        listener.onLinkClicked(widget, urlSpan.getURL());
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(underline);
                    if (color != null) {
                        ds.setColor(color);
                    }
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }
}
