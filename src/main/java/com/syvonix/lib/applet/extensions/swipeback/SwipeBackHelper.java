package com.syvonix.lib.applet.extensions.swipeback;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

/** What a finished back swipe of a page does: the same as the back key of the page's screen. */
public class SwipeBackHelper {

    private final View page;

    public SwipeBackHelper(View page) {
        this.page = page;
    }

    public void onSwipeBack() {
        Context context = page.getContext();
        // Unwraps ContextWrappers until an Activity turns up. A context with no Activity beneath
        // it makes the swipe do nothing.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (context instanceof Activity) {
            ((Activity) context).onBackPressed();
        }
    }
}
