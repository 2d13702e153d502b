/*
 * Builds a vertical sidebar from SidebarConfig.sidebarItems, with one rounded card per row and a
 * spacer after each card. Each row is read as consecutive triples of resource ids (icon drawable,
 * label string, target string), and each triple becomes a text button. Tapping a button opens a
 * confirmation dialog through DialogHelper, and only confirming opens the target through
 * DeeplinkUtils. A null item table yields null, so callers must handle a missing sidebar.
 */
package com.xiaomi.jr.scaffold.sidebar;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.xiaomi.jr.deeplink.DeeplinkUtils;
import com.xiaomi.jr.scaffold.R;
import com.xiaomi.jr.scaffold.SidebarConfig;
import com.xiaomi.jr.scaffold.helpers.DialogHelper;

public class SidebarBuilder {

    public static View buildSidebar(final Context context) {

        final int[][] buttons = SidebarConfig.sidebarItems;
        if (buttons == null) {
            return null;
        }
        // Sizes are read in pixels from dimension resources. p spaces the icon from the label, and
        // margin is the spacer height between groups.
        int buttonWidth = context.getResources().getDimensionPixelSize(R.dimen.sidebar_item_width);
        int buttonHeight = context.getResources().getDimensionPixelSize(R.dimen.sidebar_item_height);
        int pl = context.getResources().getDimensionPixelSize(R.dimen.sidebar_item_padding_left);
        int p = context.getResources().getDimensionPixelSize(R.dimen.sidebar_item_padding_icon);
        int margin = context.getResources().getDimensionPixelSize(R.dimen.sidebar_item_group_spacing);

        LinearLayout sidebar = new LinearLayout(context);
        sidebar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        sidebar.setOrientation(LinearLayout.VERTICAL);

        for (int i = 0; i < buttons.length; i++) {
            CardView cardView = new CardView(context);
            cardView.setRadius(45);
            cardView.setCardBackgroundColor(context.getResources().getColor(R.color.sidebar_item_bg_normal));
            cardView.setCardElevation(0);
            cardView.setMaxCardElevation(0);
            cardView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            LinearLayout buttonsGroup = new LinearLayout(context);
            buttonsGroup.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            buttonsGroup.setOrientation(LinearLayout.VERTICAL);

            // The bound length - 2 keeps j + 2 inside the row. A row of 7 ids runs j = 0 and 3,
            // giving two buttons and ignoring the last id. An empty row still adds an empty card.
            for (int j = 0; j < buttons[i].length - 2; j += 3) {
                final TextView button = new TextView(context);
                button.setGravity(Gravity.CENTER_VERTICAL);
                button.setWidth(buttonWidth);
                button.setHeight(buttonHeight);
                button.setTextColor(context.getResources().getColor(R.color.sidebar_text_color));
                button.setBackgroundResource(R.drawable.sidebar_item_bg);
                button.setPadding(pl, 0, 0, 0);
                button.setCompoundDrawablePadding(p);
                // The id at j is used as a left compound drawable, so it must be a drawable
                // resource. The next two ids go through getString, so they must be string
                // resources.
                button.setCompoundDrawablesWithIntrinsicBounds(buttons[i][j], 0, 0, 0);

                // Both strings are resolved once here and captured by the click handler.
                final String buttonName = context.getString(buttons[i][j + 1]);
                button.setText(buttonName);

                final String buttonUrl = context.getString(buttons[i][j + 2]);
                button.setOnClickListener(v -> {
                    // Passing false as cancelable stops the back key from cancelling the dialog.
                    // The dialog's message is the navigation text followed directly by the button
                    // label.
                    DialogHelper.showCancelableDialog(context,
                            context.getString(R.string.sidebar_nav_title),
                            context.getString(R.string.sidebar_nav_msg) + buttonName,
                            false,
                            context.getString(android.R.string.ok),
                            context.getString(android.R.string.cancel),
                            (dialog, which) -> {
                                // Only the positive button acts. Cancel has a null listener and
                                // just closes the dialog, since showCancelableDialog dismisses on
                                // any button click.
                                DeeplinkUtils.openDeeplink(context, null, buttonUrl);
                                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                            }, null, "sidebar_nav_alert"
                    );
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                });
                buttonsGroup.addView(button);

            }
            cardView.addView(buttonsGroup);
            sidebar.addView(cardView);

            View spaceView = new View(context);
            ViewGroup.LayoutParams params =
                    new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            margin
                    );
            // A spacer follows every card, the last one included, so the sidebar ends with one
            // margin of empty space.
            sidebar.addView(spaceView, params);
        }

        return sidebar;
    }
}
