/*
 * Gives every visible preference row the same side margins and one shared background drawable,
 * whatever its position in its group. Installed through PreferenceBackgroundHelper.setStyler, it
 * replaces that helper's first, middle and last styling entirely.
 */
package com.xiaomi.jr.app.settings;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;
import androidx.recyclerview.widget.RecyclerView;

import com.xiaomi.jr.app.R;

public class DefaultBackgroundStyler implements PreferenceBackgroundHelper.BackgroundStyler {
    @Override
    public void apply(Context context, Preference preference, PreferenceViewHolder holder) {
        // Hidden preferences are left untouched, so their view keeps whatever margins and
        // background it already had.
        if (!preference.isVisible()) {
            return;
        }
        View itemView = holder.itemView;
        // The cast requires the row's layout params to be RecyclerView ones; left and right
        // margins come from dimensions and top and bottom are zeroed.
        ViewGroup.MarginLayoutParams layoutParams = (RecyclerView.LayoutParams) itemView.getLayoutParams();
        layoutParams.setMargins(context.getResources().getDimensionPixelSize(R.dimen.preference_list_item_left_margin), 0, context.getResources().getDimensionPixelSize(R.dimen.preference_list_item_right_margin), 0);
        itemView.setLayoutParams(layoutParams);
        itemView.setBackground(context.getResources().getDrawable(R.drawable.norlatix_preference_background));
    }
}
