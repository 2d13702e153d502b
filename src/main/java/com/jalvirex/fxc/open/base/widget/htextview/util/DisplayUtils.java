package com.jalvirex.fxc.open.base.widget.htextview.util;

import android.content.res.Resources;
import android.util.TypedValue;

/**
 * Unit conversions of the witness screen's scrolling notice.
 */
public class DisplayUtils {
    /**
     * This uses the system display metrics, so no Context is needed. The result is rounded: 10 dp
     * at density 2.75 gives 27.5, which becomes 28 px.
     */
    public static int dp2Px(float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                Resources.getSystem().getDisplayMetrics()));
    }
}
