/*
 * Styles a preference row by where it sits among the visible siblings in its parent group,
 * choosing a lone, first, last or middle background and matching divider permissions. A single
 * static styler set through setStyler takes over completely when present. Otherwise
 * applyBackground works out the position itself from the preference's order and its siblings'
 * visibility.
 */
package com.xiaomi.jr.app.settings;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceViewHolder;
import androidx.recyclerview.widget.RecyclerView;

import com.xiaomi.jr.app.R;

public class PreferenceBackgroundHelper {
    /**
     * Shared by every caller in the process; null means the built-in positional styling is used,
     * so passing null to setStyler restores it.
     */
    private static BackgroundStyler styler;

    public interface BackgroundStyler {
        void apply(Context context, Preference preference, PreferenceViewHolder holder);
    }

    public static void setStyler(BackgroundStyler backgroundStyler) {
        styler = backgroundStyler;
    }

    public static void applyBackground(Context context, Preference preference, PreferenceViewHolder holder) {
        if (styler != null) {
            styler.apply(context, preference, holder);
            return;
        }
        if (!preference.isVisible()) {
            return;
        }
        // The preference's order is used as its index in the parent, so this requires orders to
        // match positions 0 to count-1 and the preference to have a parent.
        PreferenceGroup preferenceGroup = preference.getParent();
        int count = preferenceGroup.getPreferenceCount();
        int order = preference.getOrder();
        View itemView = holder.itemView;
        ViewGroup.MarginLayoutParams layoutParams = (RecyclerView.LayoutParams) itemView.getLayoutParams();
        layoutParams.setMargins(context.getResources().getDimensionPixelSize(R.dimen.preference_list_item_left_margin), 0, context.getResources().getDimensionPixelSize(R.dimen.preference_list_item_right_margin), 0);
        itemView.setLayoutParams(layoutParams);

        // The item is first/last of its group when no visible sibling precedes/follows it
        boolean isFirst = true;
        // Example: with siblings at orders 0 (hidden), 1 and 2 (both visible), the row at order 1
        // finds no visible predecessor but a visible successor, so it is first and not last.
        for (int index = order - 1; index >= 0; index--) {
            if (preferenceGroup.getPreference(index).isVisible()) {
                isFirst = false;
                break;
            }
        }
        boolean isLast = true;
        for (int index = order + 1; index < count; index++) {
            if (preferenceGroup.getPreference(index).isVisible()) {
                isLast = false;
                break;
            }
        }
        // A row that is both first and last is the only visible one and gets the full background
        // with no dividers. First and last rows allow a divider only on the side that faces a
        // visible neighbour.
        if (isFirst && isLast) {
            itemView.setBackground(context.getResources().getDrawable(com.xiaomi.jr.app.R.drawable.preference_background));
            holder.setDividerAllowedAbove(false);
            holder.setDividerAllowedBelow(false);
        } else if (isFirst) {
            itemView.setBackground(context.getResources().getDrawable(R.drawable.preference_background_first));
            holder.setDividerAllowedAbove(false);
            holder.setDividerAllowedBelow(true);
        } else if (isLast){
            itemView.setBackground(context.getResources().getDrawable(R.drawable.preference_background_last));
            holder.setDividerAllowedAbove(true);
            holder.setDividerAllowedBelow(false);
        } else {
            itemView.setBackground(context.getResources().getDrawable(R.drawable.preference_background_middle));
            holder.setDividerAllowedAbove(true);
            holder.setDividerAllowedBelow(true);
        }
    }
}
