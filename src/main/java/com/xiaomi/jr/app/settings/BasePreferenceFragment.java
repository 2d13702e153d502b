/*
 * Base for settings screens built on the preference library. Subclasses look preferences up by key
 * to make this fragment their click listener, to toggle visibility or to toggle enabled state, and
 * they report a tapped item to three trackers at once. Each key helper does nothing when the key
 * is absent from the loaded hierarchy.
 */
package com.xiaomi.jr.app.settings;

import androidx.annotation.NonNull;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.norlatix.common.data.track.TrackingUtils;
import com.xiaomi.jr.app.R;
import com.xiaomi.jr.stats.EventTracker;
import com.xiaomi.jr.sensorsdata.SensorsTracker;

import java.util.HashMap;
import java.util.Map;

public abstract class BasePreferenceFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceClickListener {

    /**
     * Clicks then arrive at this fragment's onPreferenceClick, which each subclass implements.
     */
    protected void registerClickListener(@NonNull String key) {
        Preference preference = findPreference(key);
        if (preference != null) {
            preference.setOnPreferenceClickListener(this);
        }
    }

    protected void setPreferenceVisible(String key, boolean visible) {
        Preference preference = findPreference(key);
        if (preference != null) {
            preference.setVisible(visible);
        }
    }

    /**
     * Every item is reported at position 1 of the more_setting area, whatever its place on screen.
     */
    private static void reportClickStat(String title) {
        Map<String, String> params = new HashMap<>();
        params.put("element_id", title); //事件编号
        params.put("element_position", "1"); //顺序位置
        params.put("screen_area", "more_setting"); //区域
        params.put("stat", "N/A");
        SensorsTracker.getInstance().track("$AppClick", params);
    }

    protected void setPreferenceEnabled(String key, boolean enabled) {
        Preference preference = findPreference(key);
        if (preference != null) {
            preference.setEnabled(enabled);
        }
    }

    /**
     * The summary string resource becomes the item label for both TrackingUtils and the click
     * report, so summaryRes must be a valid string id or getString throws.
     */
    protected void trackSettingItem(int eventCode, Map<String, String> map, int summaryRes) {
        EventTracker.trackEvent(getContext(), R.string.stat_category_setting, eventCode, map);
        TrackingUtils.recordEvent("setting", "setting_item", getString(summaryRes));
        reportClickStat(getString(summaryRes));
    }
}
