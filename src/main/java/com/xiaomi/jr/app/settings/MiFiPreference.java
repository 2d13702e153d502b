/*
 * A plain preference row whose only addition is the shared row background, applied by
 * PreferenceBackgroundHelper each time the row is bound.
 */
package com.xiaomi.jr.app.settings;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

public class MiFiPreference extends Preference {

    public MiFiPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public MiFiPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MiFiPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MiFiPreference(Context context) {
        super(context);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // Runs after the library's own binding, so this background overrides any the base bind
        // set.
        PreferenceBackgroundHelper.applyBackground(getContext(), this, holder);
    }
}
