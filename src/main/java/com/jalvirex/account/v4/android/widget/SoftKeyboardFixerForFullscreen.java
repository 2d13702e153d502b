package com.jalvirex.account.v4.android.widget;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * In a full-screen (or immersive) page adjustResize does not work, so the content would stay
 * under the soft keyboard: this shrinks the content view to the visible area while the keyboard
 * is shown.
 */
public class SoftKeyboardFixerForFullscreen {
    private final View content;
    private final FrameLayout.LayoutParams params;
    private int usableHeightPrevious;

    public static void assistActivity(Activity activity) {
        // No reference is kept; the layout listener holds the instance for as long as the view
        // lives.
        new SoftKeyboardFixerForFullscreen(activity);
    }

    private SoftKeyboardFixerForFullscreen(Activity activity) {
        FrameLayout frame = (FrameLayout) activity.findViewById(android.R.id.content);
        // The page's root is the first child of the content frame; with no child the frame itself
        // is resized.
        content = frame.getChildCount() > 0 ? frame.getChildAt(0) : frame;
        // Only FrameLayout params can be resized; with any other kind resize does nothing.
        params = content.getLayoutParams() instanceof FrameLayout.LayoutParams
                ? (FrameLayout.LayoutParams) content.getLayoutParams() : null;
        content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                resize();
            }
        });
    }

    private void resize() {
        if (params == null) {
            return;
        }
        Rect visible = new Rect();
        content.getWindowVisibleDisplayFrame(visible);
        // Example: root height 2000 and visible bottom 1200 hide 800, more than 500, so the
        // content becomes 1200 high.
        int usableHeight = visible.bottom;
        // requestLayout triggers another global layout, so without this check every pass would
        // resize again.
        if (usableHeight != usableHeightPrevious) {
            int fullHeight = content.getRootView().getHeight();
            int hidden = fullHeight - usableHeight;
            // more than a quarter hidden: the keyboard is up
            params.height = hidden > fullHeight / 4 ? usableHeight : FrameLayout.LayoutParams.MATCH_PARENT;
            content.requestLayout();
            usableHeightPrevious = usableHeight;
        }
    }
}
