/*
 * A category header drawn without a background, with its title restyled on every bind: a muted
 * text color, a size taken from a dimension resource, and the same left and right margins as the
 * list items.
 */
package com.xiaomi.jr.app.settings;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceViewHolder;

import com.xiaomi.jr.app.R;

public class MiFiPreferenceCategory extends PreferenceCategory {

    public MiFiPreferenceCategory(Context context, AttributeSet attrs,
                                  int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public MiFiPreferenceCategory(Context context, AttributeSet attrs,
                                  int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MiFiPreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MiFiPreferenceCategory(Context context) {
        super(context);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // Transparent, so whatever lies behind the list shows through the header.
        holder.itemView.setBackgroundColor(Color.TRANSPARENT);
        TextView titleView = (TextView) holder.findViewById(android.R.id.title);
        if (titleView != null) {
            titleView.setTextColor(getContext().getResources().getColor(R.color.preference_item_text_disable_color));
            // getDimensionPixelSize already returns pixels, so the size is set in COMPLEX_UNIT_PX
            // to avoid scaling it a second time.
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimensionPixelSize(R.dimen.preference_category_title_size));
            int margin = getContext().getResources().getDimensionPixelSize(R.dimen.preference_list_item_left_margin);
            int marginRight = getContext().getResources().getDimensionPixelSize(R.dimen.preference_list_item_right_margin);
            ViewGroup.LayoutParams params = titleView.getLayoutParams();
            // Only MarginLayoutParams get new margins, and their top and bottom margins are set to
            // 0; any other params type leaves the title's layout as it was.
            if (params instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) params).setMargins(margin, 0, marginRight, 0);
            }
            // Reassigning the params makes the view use the edited margins on its next layout.
            titleView.setLayoutParams(params);
        }
    }
}
