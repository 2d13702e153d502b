/*
 * A row whose inner button passes taps to a listener supplied by the owning screen; the listener
 * is attached to R.id.button each time the row is bound.
 */
package com.xiaomi.jr.app.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.xiaomi.jr.app.R;

public class NoNetworkPreference extends Preference {
    private View.OnClickListener clickListener;

    public NoNetworkPreference(Context context, AttributeSet attrs,
                               int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public NoNetworkPreference(Context context, AttributeSet attrs,
                               int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public NoNetworkPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoNetworkPreference(Context context) {
        super(context);
    }

    /**
     * Takes effect at the next bind, and passing null clears the button's listener at that point.
     */
    public void setClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        View button = holder.findViewById(R.id.button);
        // Layouts without R.id.button get no listener.
        if (button != null) {
            button.setOnClickListener(clickListener);
        }
    }
}
