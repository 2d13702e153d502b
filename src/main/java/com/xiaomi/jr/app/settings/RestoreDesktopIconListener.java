/*
 * Reacts to changes of a restore-icon switch in settings. Switching it on restores the hidden
 * launcher icon, writes a debug log line and records a statistics event through the owning
 * fragment. Switching it off is refused.
 */
package com.xiaomi.jr.app.settings;

import androidx.preference.Preference;

import com.norlatix.wallet.api.WalletUtils;
import com.xiaomi.jr.app.R;
import com.xiaomi.jr.common.utils.MifiLog;

class RestoreDesktopIconListener implements Preference.OnPreferenceChangeListener {

    final SettingsFragment fragment;

    RestoreDesktopIconListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // The new value must be a Boolean; a null would throw on unboxing.
        if ((Boolean) newValue) {
            WalletUtils.restoreHiddenAppIcon(fragment.getContext());
            MifiLog.d("restore desktop icon");
            fragment.trackSettingItem(R.string.stat_event_restore_desktop_icon, null, R.string.stat_event_restore_desktop_icon);
            // Returning true lets the preference store the new value.
            return true;
        }

        // Returning false keeps the stored value, so the switch stays on.
        return false;
    }

    // Bodies of the log calls that the log aspect wraps.
    static final void logRestoreDesktopMessage(RestoreDesktopIconListener listener, String message, String[] options, org.aspectj.lang.JoinPoint joinPoint) {
        com.xiaomi.jr.common.utils.MifiLog.d(message, options);
    }
}
