package com.xiaomi.jr.app.settings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import androidx.preference.PreferenceFragmentCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Settings: the screen opens on the root list with the version entry; signed out, the account
 * entries (sign out, reset password) are hidden.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {

    @Test
    public void settingsShowVersionAndHideAccountEntriesWhenSignedOut() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        PreferenceFragmentCompat settings = (PreferenceFragmentCompat)
                activity.getSupportFragmentManager().findFragmentByTag("settings");

        assertNotNull(settings.findPreference("version"));
        assertTrue(settings.findPreference("version").isVisible());
        assertFalse(settings.findPreference("sign_out").isVisible());
        assertFalse(settings.findPreference("reset_password").isVisible());
    }
}
