/*
 * Static helpers for an ActionBar: they switch the home/up affordance and add, hide or show views
 * inside a custom view inflated from the library's extra-button layout. Every method returns at
 * once for a null ActionBar, so callers can pass getActionBar() directly.
 */
package com.norlatix.common.data;

import android.app.ActionBar;
import android.view.View;

import com.norlatix.common.R;

public class ActionBarHelper {
    private ActionBarHelper() {
    }

    public static void disableHomeUp(ActionBar actionBar) {
        setHomeUp(actionBar, false);
    }

    public static void hideExtraButton(ActionBar actionBar) {
        if(actionBar == null) {
            return;
        }
        View extraButton = actionBar.getCustomView().findViewById(R.id.extra);
        if (extraButton != null) {
            extraButton.setVisibility(View.GONE);
        }
    }

    public static void enableHomeUp(ActionBar actionBar) {
        setHomeUp(actionBar, true);
    }

    public static void setHomeUp(ActionBar actionBar, boolean value) {
        if(actionBar == null) {
            return;
        }
        actionBar.setHomeButtonEnabled(value);
        actionBar.setDisplayHomeAsUpEnabled(value);
        // setDisplayOptions(options, mask) changes only the masked flags. Disabling clears
        // home-as-up, show-home and use-logo together. Enabling sets home-as-up but still clears
        // show-home and use-logo, so only the up arrow shows, with no icon or logo.
        if(!value) {
            actionBar.setDisplayOptions(0, ActionBar.DISPLAY_HOME_AS_UP
                    | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_USE_LOGO);
        } else {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP
                    | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_USE_LOGO);
        }
    }

    public static void setBubbleVisible(ActionBar actionBar, boolean visible) {
        if (actionBar == null) {
            return;
        }
        View bubble = actionBar.getCustomView().findViewById(R.id.bubble);
        bubble.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public static void addExtraButton(ActionBar actionBar, int resId, View.OnClickListener listener) {
        if (actionBar == null) {
            return;
        }
        // Custom display must be enabled for the layout to show, and setting the layout replaces
        // any custom view set earlier.
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(R.layout.norlatix_custom_action_bar_extra_button);
        View extraButton = actionBar.getCustomView().findViewById(R.id.extra);
        extraButton.setBackgroundResource(resId);
        extraButton.setOnClickListener(listener);
    }
}
