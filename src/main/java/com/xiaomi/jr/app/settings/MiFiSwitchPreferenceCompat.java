/*
 * A switch row that gets the shared row background on every bind and, when highlighting is turned
 * on, the regular item text color on its title.
 */
package com.xiaomi.jr.app.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.preference.PreferenceViewHolder;
import androidx.preference.SwitchPreferenceCompat;

import com.xiaomi.jr.app.R;

public class MiFiSwitchPreferenceCompat extends SwitchPreferenceCompat {

    /**
     * Off by default, so rows keep the title color from their layout and theme.
     */
    private boolean highlightTitle = false;

    public MiFiSwitchPreferenceCompat(Context context, AttributeSet attrs,
                                      int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public MiFiSwitchPreferenceCompat(Context context, AttributeSet attrs,
                                      int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MiFiSwitchPreferenceCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MiFiSwitchPreferenceCompat(Context context) {
        super(context);
    }

    /**
     * The value is only stored and shows at the row's next bind, since nothing here triggers a
     * rebind.
     */
    public void setHighlightTitle(boolean highlight) {
        highlightTitle = highlight;
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        PreferenceBackgroundHelper.applyBackground(getContext(), this, holder);
        // With highlighting off, the title color is left untouched.
        if (!highlightTitle) {
            return;
        }
        TextView titleView = (TextView) holder.findViewById(android.R.id.title);
        if (titleView != null) {
            titleView.setTextColor(getContext().getResources().getColor(R.color.preference_item_text_color));
        }
    }
}
