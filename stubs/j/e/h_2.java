package j.e;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;

/**
 * Stand-in for the obfuscated UI helper j.e.h_2 (a view-touch-area helper of the maker's UI
 * library, not served by Maven Central). a(view, dp) widens the view's touch area by dp on every
 * side through a TouchDelegate on its parent.
 */
public final class h_2 {
    private h_2() {
    }

    public static void a(final View view, final int dp) {
        final View parent = view == null ? null : (View) view.getParent();
        if (parent == null) {
            return;
        }
        parent.post(new Runnable() {
            @Override
            public void run() {
                Rect bounds = new Rect();
                view.getHitRect(bounds);
                int extra = (int) (dp * view.getResources().getDisplayMetrics().density + 0.5f);
                bounds.inset(-extra, -extra);
                parent.setTouchDelegate(new TouchDelegate(bounds, view));
            }
        });
    }
}
