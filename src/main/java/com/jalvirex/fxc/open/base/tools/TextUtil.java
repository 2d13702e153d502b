package com.jalvirex.fxc.open.base.tools;

import android.text.Html;
import android.text.Spanned;

/**
 * Text helpers of the photo screens' tips.
 */
public final class TextUtil {

    private TextUtil() {
    }

    public static Spanned fromHtml(String html) {
        // Null is read as empty text. The two-argument fromHtml exists from API 24 on.
        return Html.fromHtml(html == null ? "" : html, Html.FROM_HTML_MODE_LEGACY);
    }
}
