package com.syvonix.lib.applet.page.view.refreshlayout;

import android.content.Context;

/** The text header of a FinRefreshLayout: the page's refresh.TextHeader. */
public class TextHeader extends com.syvonix.lib.applet.page.view.refresh.TextHeader {

    /**
     * Adds nothing: it lets this package use the same header.
     */
    public TextHeader(Context context) {
        super(context);
    }
}
