package view.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;

/**
 * View helpers for dialogs: widening a small button's touch area and reading a dimension from
 * the theme.
 */
public final class ViewInjector {
    private static final int TOUCH_EXTRA_DP = 12;

    private ViewInjector() {
    }

    /**
     * Widens the view's touch area on every side through a TouchDelegate on its parent.
     */
    public static void inject(final View view) {
        // Without a parent there is nothing to hold the delegate, so the call does nothing.
        final View parent = (View) view.getParent();
        if (parent == null) {
            return;
        }
        // Posted so the hit rect is read after layout. Before layout the bounds may still be
        // empty.
        parent.post(() -> {
            Rect bounds = new Rect();
            view.getHitRect(bounds);
            // 12 dp in pixels: for example, 36 px at a density of 3.0.
            int extra = (int) (TOUCH_EXTRA_DP * view.getResources().getDisplayMetrics().density);
            bounds.inset(-extra, -extra);
            // A parent holds one TouchDelegate, so this replaces any delegate set earlier on it,
            // including one for a sibling.
            parent.setTouchDelegate(new TouchDelegate(bounds, view));
        });
    }

    /**
     * The theme's dimension for the attribute, in pixels; 0 when the theme has none.
     */
    public static float getDimension(Context context, int attr) {
        TypedArray array = context.obtainStyledAttributes(new int[]{attr});
        try {
            return array.getDimension(0, 0f);
        } finally {
            array.recycle();
        }
    }
}
