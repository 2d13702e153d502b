/*
 * Inserts a side bar to the left of an activity's content by rebuilding the decor view. The
 * decor's former children move into a weighted right-hand panel, and a horizontal container
 * holding the provider's side bar view and that panel becomes the decor's child. Installation is
 * tried when the activity is created and again on each window size change. The view tag keeps it
 * to once per decor, and on later size changes the existing side bar is shown or hidden as the
 * width and whitelist allow.
 */
package com.miui.supportlite.app.sidebar;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.miui.supportlite.window.GuideTipListener;
import com.miui.supportlite.window.WindowChangeAspect;

import java.util.ArrayList;
import java.util.List;

public class SideBarInstaller implements GuideTipListener {

    private static final String SIDE_BAR_TAG = "__mifi_side_bar";

    private static final int BACKGROUND_COLOR = Color.parseColor("#F7F7F7");

    @Override
    public void onWindowSizeChanged(Activity activity) {
        FrameLayout decorView = (FrameLayout) activity.getWindow().getDecorView();

        View contentRoot = decorView.findViewWithTag(SIDE_BAR_TAG);
        // Removing the tagged view leaves the lookup below empty, so control falls through to
        // installSideBar.
        if (contentRoot != null && decorView.getChildCount() > 1) {
            // detach the existing side bar while the decor view holds other children
            ViewGroup existingContentRootParent = ((ViewGroup) contentRoot.getParent());
            existingContentRootParent.removeView(contentRoot);
        }

        View sideBar = decorView.findViewWithTag(SIDE_BAR_TAG);
        if (sideBar != null) {
            // GONE gives up its width, so the weighted right panel fills the whole row.
            sideBar.setVisibility(SideBarUtils.shouldShowSideBar(activity)
                    ? View.VISIBLE : View.GONE);
        } else {
            installSideBar(activity);
        }
    }

    @Override
    public void onActivityCreated(Activity activity) {
        installSideBar(activity);
    }

    private void installSideBar(Activity activity) {
        // whether the side bar should be shown
        if (!SideBarUtils.shouldShowSideBar(activity)) {
            return;
        }

        // prevent Side Bar from being installed twice
        FrameLayout decorView = (FrameLayout) activity.getWindow().getDecorView();
        // The tag set on the side bar view marks a decor that has already been rebuilt.
        if (decorView.findViewWithTag(SIDE_BAR_TAG) != null) {
            WindowChangeAspect.debug("sidebar has been installed before.");
            return;
        }

        LinearLayout contentRoot = new LinearLayout(activity);
        FrameLayout.LayoutParams contentRootParams =
                new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT);
        contentRoot.setLayoutParams(contentRootParams);
        contentRoot.setBackgroundColor(BACKGROUND_COLOR);

        // left SideBar
        View sideBar = SideBarRegistry.getProvider().createSideBarView(activity);
        sideBar.setTag(SIDE_BAR_TAG);
        LinearLayout.LayoutParams sideBarParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        sideBar.setLayoutParams(sideBarParams);

        // right
        FrameLayout rightRoot = new FrameLayout(activity);
        // Width 0 with weight 1 gives this panel all the space the side bar leaves.
        LinearLayout.LayoutParams secondaryPanelParams = new LinearLayout.LayoutParams(
                0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
        rightRoot.setLayoutParams(secondaryPanelParams);

        // move original children to new container
        List<View> children = new ArrayList<>();
        for (int i = 0; i < decorView.getChildCount(); i++) {
            children.add(decorView.getChildAt(i));
        }
        for (View child : children) {
            decorView.removeView(child);
            rightRoot.addView(child);
        }

        // add SideBar
        contentRoot.addView(sideBar);
        // add original content
        contentRoot.addView(rightRoot);
        // The new container ends up as the decor's only child.
        decorView.addView(contentRoot);
    }
}
