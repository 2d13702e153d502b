/*
 * Renders a two-state preference whose action label reflects the checked state: checked shows the
 * added-to-desktop text in the disabled color, unchecked shows the to-add text in the normal
 * action color.
 */
package com.xiaomi.jr.app.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.preference.PreferenceViewHolder;
import androidx.preference.TwoStatePreference;

import com.xiaomi.jr.app.R;

public class RestoreDesktopPreference extends TwoStatePreference {

    /**
     * These are static, so every construction reloads both colors from the current context's
     * resources and all instances share the last values read.
     */
    private static int actionTextColor;
    private static int actionDisabledColor;

    public RestoreDesktopPreference(Context context) {
        this(context, null);
    }

    public RestoreDesktopPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RestoreDesktopPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * All shorter constructors chain here with null attributes and zero style values.
     */
    public RestoreDesktopPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        actionTextColor = getContext().getResources().getColor(R.color.preference_action_text_color);
        actionDisabledColor = getContext().getResources().getColor(R.color.preference_action_text_disable_color);

    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // The layout must include a TextView with id action; its text and color are recomputed on
        // each bind, so a changed checked state shows after the next rebind.
        TextView actionView = (TextView) holder.findViewById(R.id.action);
        actionView.setText(isChecked() ? R.string.preference_restore_desktop_added : R.string.preference_restore_desktop_to_add);
        actionView.setTextColor(isChecked() ? actionDisabledColor : actionTextColor);
        PreferenceBackgroundHelper.applyBackground(getContext(), this, holder);
    }


}
