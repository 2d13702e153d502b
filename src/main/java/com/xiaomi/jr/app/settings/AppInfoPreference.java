/*
 * Shows app version details in a settings row: on each bind it fills a version text with the
 * version name, adding the version code in parentheses on debug builds, and fills a channel text
 * only on debug builds, blanking it otherwise.
 */
package com.xiaomi.jr.app.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.xiaomi.jr.app.R;
import com.xiaomi.jr.app.apkdist.ApkDistHelper;
import com.xiaomi.jr.common.utils.AppInfoUtils2;
import com.xiaomi.jr.common.utils.MifiLog;

public class AppInfoPreference extends Preference {

    public AppInfoPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public AppInfoPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AppInfoPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AppInfoPreference(Context context) {
        super(context);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        Context context = getContext();
        // The row's layout must contain R.id.version and R.id.channel, because both lookups are
        // cast and used without a null check.
        TextView versionView = (TextView) holder.findViewById(R.id.version);
        // With MifiLog.DEBUG set, name N and code C show as "N(C)"; otherwise only "N" appears.
        versionView.setText(
                AppInfoUtils2.getVersionName(context) + (MifiLog.DEBUG ? "(" + AppInfoUtils2.getVersionCode(getContext()) + ")" : ""));

        TextView channelView = (TextView) holder.findViewById(R.id.channel);
        channelView.setText(MifiLog.DEBUG ? ApkDistHelper.getChannel(context) : "");
    }

}
