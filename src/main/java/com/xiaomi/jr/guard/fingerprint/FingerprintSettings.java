/*
 * Reads and writes fingerprint unlock settings in the shared preferences file named by PREFS_NAME.
 * Changing the enabled flag stores it first and then asks GuardManager to update its receiver
 * registration.
 */
package com.xiaomi.jr.guard.fingerprint;

import android.content.Context;

import com.xiaomi.jr.common.utils.SharedPrefsUtils;
import com.xiaomi.jr.guard.GuardManager;

public class FingerprintSettings {

    private static final String KEY_ENABLE = "fingerprint_enable";

    private static final String KEY_WRONG_ATTEMPT = "fingerprint_wrong_attempt";
    private static final String KEY_FAIL = "fingerprint_fail";
    public static final int MAX_WRONG_ATTEMPTS = 5;
    public static final int LOCKOUT_LIMIT = 200;

    public static final String PREFS_NAME = "fingerprint";

    public static void setEnabled(Context context, boolean enabled) {
        SharedPrefsUtils.putBoolean(context, PREFS_NAME, KEY_ENABLE, enabled);
        // Runs after the flag is written, so the registration update follows every change of the
        // setting.
        GuardManager.getInstance().updateReceiverRegistration(context);
    }

    public static boolean isAvailable(Context context) {
        // The && means the authenticator is not fetched at all while the setting is off.
        return isEnabled(context) && FingerprintAuthenticator.getInstance(context).hasEnrolledFingerprint();
    }

    public static boolean isEnabled(Context context) {
        // Defaults to false, so fingerprint unlock stays off until the setting is explicitly
        // stored.
        return SharedPrefsUtils.getBoolean(context, PREFS_NAME, KEY_ENABLE, false);
    }

    public static void setWrongAttempts(Context context, int attempts) {
        SharedPrefsUtils.putInt(context, PREFS_NAME, KEY_WRONG_ATTEMPT, attempts);
    }

    public static int getWrongAttempts(Context context) {
        // Returns 0 when no count has been stored yet.
        return SharedPrefsUtils.getInt(context, PREFS_NAME, KEY_WRONG_ATTEMPT, 0);
    }
}
