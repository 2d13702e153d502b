package com.syvonix.lib.applet.media.video.flip;

import android.content.Context;

/**
 * Screen unit conversions of the flip and danmaku views.
 */
public final class DisplayUtils {

    private DisplayUtils() {
    }

    /** dip in pixels of the context's display, rounded. */
    public static int dipToPx(Context context, float dip) {
        // At density 2.75, 10 dip is 27.5 and rounds to 28 px.
        return Math.round(dip * context.getResources().getDisplayMetrics().density);
    }
}
