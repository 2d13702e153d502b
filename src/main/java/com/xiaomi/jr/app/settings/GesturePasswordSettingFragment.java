/*
 * Manages the gesture lock pattern from settings through three rows: a switch that enables or
 * disables it, a switch for showing the drawn track, and an entry for changing the pattern.
 * Enabling opens the pattern chooser directly. Disabling and changing first confirm the current
 * pattern in ConfirmLockPatternActivity, or skip that step when LockPatternUtils reports a
 * lockout, and disabling then also needs system authentication. Every resume re-reads the
 * preferences, so their shown state follows what the pattern screens stored.
 */
package com.xiaomi.jr.app.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import com.xiaomi.jr.account.PasswordVerifier;
import com.xiaomi.jr.app.R;
import com.xiaomi.jr.guard.UnlockAnalytics;
import com.xiaomi.jr.guard.GuardHelper;
import com.xiaomi.jr.guard.lockpattern.ChooseLockPatternActivity;
import com.xiaomi.jr.guard.lockpattern.ConfirmLockPatternActivity;
import com.xiaomi.jr.guard.lockpattern.LockPatternUtils;

public class GesturePasswordSettingFragment extends PreferenceFragmentCompat {
    /**
     * Code 1 confirms the pattern before disabling it and code 2 confirms it before changing it;
     * onActivityResult tells the two flows apart by these codes.
     */
    private static final int REQUEST_CODE_CONFIRM_PATTERN_1 = 1;
    private static final int REQUEST_CODE_CONFIRM_PATTERN_2 = 2;
    SwitchPreferenceCompat gesturePreference;
    SwitchPreferenceCompat showTrackPreference;
    Preference changePatternPreference;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.preference_gesture, rootKey);
        gesturePreference = (SwitchPreferenceCompat) findPreference("gesture");
        showTrackPreference = (SwitchPreferenceCompat) findPreference("show_gesture_track");
        changePatternPreference = findPreference("change_lock_pattern");
    }

    @Override
    public void onResume() {
        super.onResume();

        refreshPreferences();
    }

    private void verifyPatternToChange() {
        // During a lockout the pattern confirmation is skipped, and the change goes straight to
        // system authentication.
        if (LockPatternUtils.isLockedOut(getContext())) {
            onPatternVerified(true);
        } else {
            Intent intent = new Intent(getActivity(), ConfirmLockPatternActivity.class);
            intent.putExtra("pattern_type", 3);
            startActivityForResult(intent, REQUEST_CODE_CONFIRM_PATTERN_2);
        }
    }

    private void confirmDisableGesture() {
        if (LockPatternUtils.isLockedOut(getContext())) {
            onPatternVerified(false);
        } else {
            Intent intent = new Intent(getActivity(), ConfirmLockPatternActivity.class);
            intent.putExtra("pattern_type", 2);
            startActivityForResult(intent, REQUEST_CODE_CONFIRM_PATTERN_1);
        }
    }

    private void choosePattern() {
        Intent intent = new Intent(getActivity(), ChooseLockPatternActivity.class);
        intent.putExtra("pattern_type", 1);
        startActivity(intent);
    }

    private void onPatternVerified(boolean change) {
        // Posting to a Handler starts authentication on a later turn of the current thread's
        // message loop rather than inside the caller.
        new Handler().post(() -> GuardHelper.runAuthentication(getActivity(), result -> {
            if (result == PasswordVerifier.VerifyResult.PASS) {
                UnlockAnalytics.trackUnlock("system", "succeed");
                // Passing system authentication leads to a new pattern when changing it, else
                // clears the stored gesture settings.
                if (change) {
                    choosePattern();
                } else {
                    GuardHelper.clearPreferences(getContext());
                }
            } else {
                UnlockAnalytics.trackUnlock("system", result == PasswordVerifier.VerifyResult.CANCEL ? "cancel" : "failed");
            }
        }));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code, or a result other than OK, leaves everything unchanged, and the
        // switch keeps the state that the last refresh gave it.
        if (resultCode == Activity.RESULT_OK && (requestCode == REQUEST_CODE_CONFIRM_PATTERN_1 || requestCode == REQUEST_CODE_CONFIRM_PATTERN_2)) {
            // Only a result extra equal to 1 continues the flow; a missing extra reads as 0.
            if (data != null && data.getIntExtra("result", 0) == 1) {
                if (requestCode == REQUEST_CODE_CONFIRM_PATTERN_2) {
                    choosePattern();
                } else {
                    // Disabling needs both the pattern and system authentication, while changing
                    // needs only the pattern here.
                    onPatternVerified(false);
                }
            }
        }
    }

    private void refreshPreferences() {
        // Called on each resume, so coming back from the chooser or confirm screens updates all
        // three rows.
        boolean hasPattern = LockPatternUtils.isPatternSet(getContext());
        if (gesturePreference != null) {
            gesturePreference.setChecked(hasPattern);
            gesturePreference.setOnPreferenceChangeListener((preference, newValue) -> {
                Boolean enabled = (Boolean) newValue;
                if (enabled) {
                    Intent intent = new Intent(getActivity(), ChooseLockPatternActivity.class);
                    intent.putExtra("pattern_type", 1);
                    startActivity(intent);
                } else {
                    confirmDisableGesture();
                }
                // Returning false leaves the switch unchanged; it flips only when the next refresh
                // finds that a pattern was set or cleared.
                return false;
            });
        }
        if (showTrackPreference != null) {
            // The track switch and the change entry are hidden while no pattern exists.
            showTrackPreference.setVisible(hasPattern);
            showTrackPreference.setChecked(!LockPatternUtils.isTrackHidden(getContext()));
            showTrackPreference.setOnPreferenceChangeListener((preference, newValue) -> {
                Boolean show = (Boolean) newValue;
                LockPatternUtils.setTrackHidden(getContext(), !show);
                // Returning true lets the library apply the new checked state, while the stored
                // flag holds the inverse, hidden = !show.
                return true;
            });
        }
        if (changePatternPreference != null) {
            changePatternPreference.setVisible(hasPattern);
            changePatternPreference.setOnPreferenceClickListener(preference -> {
                verifyPatternToChange();
                return true;
            });
        }
    }
}
