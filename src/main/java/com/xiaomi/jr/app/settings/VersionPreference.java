/*
 * Version entry in settings whose red dot callers can show or hide.
 */
package com.xiaomi.jr.app.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.preference.PreferenceViewHolder;

import com.xiaomi.jr.app.R;

/**
 * Preference that can show a red dot next to the version entry.
 */
public class VersionPreference extends MiFiPreference {
    /**
     * Holds the dot from the most recently bound row; null until the first bind.
     */
    private View redDotView;

    public VersionPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public VersionPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public VersionPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VersionPreference(Context context) {
        super(context);
    }

    /**
     * Does nothing before the row is bound, so calls made earlier are lost and must be repeated
     * after binding.
     */
    public void setRedDotVisible(boolean visible) {
        if (redDotView != null) {
            // INVISIBLE rather than GONE keeps the dot's space, so the row layout does not shift.
            redDotView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // Looked up again on every bind, because a recycled row can hand over a different view.
        redDotView = holder.findViewById(R.id.red_dot);
    }
}
