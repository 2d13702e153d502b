/*
 * Adds and removes a full-window guide overlay on an activity's decor view. The overlay is kept in
 * a view tag so a later removeTipView call can find it. Both methods cast the decor view to
 * FrameLayout, so the window's decor view must be one.
 */
package com.miui.supportlite.guide;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.miui.supportlite.R;
import com.miui.supportlite.window.WindowChangeAspect;

public class GuideTipViews {
    public static void removeTipView(Activity activity) {
        FrameLayout decorView = (FrameLayout) activity.getWindow().getDecorView();

        // The tag, not a view search, finds the overlay; a view added without setting this tag is
        // never removed here.
        View tipView = (View) decorView.getTag(R.id.user_guide_tip);
        WindowChangeAspect.debug("removeTipView: " + (tipView != null) + ". decorView:" + decorView.hashCode());
        if (tipView != null) {
            ViewGroup parent = (ViewGroup) tipView.getParent();
            if (parent != null) {
                parent.removeView(tipView);
            }
            // Clearing the tag stops a second removeTipView call from acting on a detached view.
            decorView.setTag(R.id.user_guide_tip, null);
        }
    }

    /**
     * An existing overlay is not removed first. Callers must call removeTipView beforehand, or the
     * old overlay stays attached while the tag points only to the new one.
     */
    public static void addTipView(Activity activity, int drawableId) {
        FrameLayout decorView = (FrameLayout) activity.getWindow().getDecorView();

        ImageView tipView = new ImageView(activity);

        tipView.setBackgroundResource(R.drawable.user_guide_bg);
        tipView.setImageResource(drawableId);
        tipView.setScaleType(ImageView.ScaleType.CENTER);
        // intercept touches so the activity underneath can't be used.
        tipView.setClickable(true);

        decorView.addView(tipView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        decorView.setTag(R.id.user_guide_tip, tipView);
    }
}
