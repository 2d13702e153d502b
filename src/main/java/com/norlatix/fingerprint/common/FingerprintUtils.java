/*
 * Static helpers that combine device fingerprint queries with per-account settings. Each device
 * query creates a manager for the current Build.PRODUCT, reads one value and releases the manager,
 * so no manager lives between calls. The account settings, a bind id and a passwordless-payment
 * flag, live in a per-account preferences store. The composite checks chain these reads with && so
 * that later, costlier queries run only if the earlier ones pass.
 */
package com.norlatix.fingerprint.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.norlatix.common.account.AccountUtils;
import com.norlatix.common.data.UserStorage;
import com.norlatix.common.util.MiuiUtils;
import com.norlatix.fingerprint.sdk.FingerprintManagerCreator;
import com.norlatix.fingerprint.sdk.common.IFingerprintManager;

public class FingerprintUtils {
    private static final String TAG = "FingerprintUtils";

    private static final String PREFS_NAME = "norlatix_fingerprint";
    private static final String KEY_PASSWORDLESS_PAYMENT = "fingerprint_passwordless_payment";
    private static final String KEY_FINGERPRINT_BIND_ID = "fingerprint_bind_id";
    /**
     * Stored in place of a bind id to mean that none is set. It is also the default when nothing
     * has been saved.
     */
    private static final String EMPTY_VALUE = "";

    private FingerprintUtils() {}

    public static String[] getFingerprintSets(Context context) {
        String value = getFingerprintSet(context);
        if (!TextUtils.isEmpty(value)) {
            // Splits a comma-separated set; "a,b" gives ["a", "b"]. An empty or null set gives an
            // empty array.
            return value.split(",");
        } else {
            return new String[0];
        }
    }

    public static String getFingerprintSet(Context context) {
        IFingerprintManager fpManager = FingerprintManagerCreator.create(context, Build.PRODUCT);
        String fpSet = fpManager.getFingerprintSet();
        fpManager.release();
        return fpSet;
    }

    public static boolean isHardwareDetected(Context context) {
        IFingerprintManager fpManager = FingerprintManagerCreator.create(context, Build.PRODUCT);
        boolean detected = fpManager.isHardwareDetected();
        fpManager.release();
        Log.d(TAG, "isFingerHardwareDetected:" + detected);
        return detected;
    }

    public static boolean isFingerprintEnrolled(Context context) {
        IFingerprintManager fpManager = FingerprintManagerCreator.create(context, Build.PRODUCT);
        boolean isFingerPrintReigstered = fpManager.isFingerprintExist();
        fpManager.release();
        Log.d(TAG, "isFingerprintEnrolled:" + isFingerPrintReigstered);
        return isFingerPrintReigstered;
    }

    public static boolean isFingerprintAvailable(Context context) {
        // Requires a MIUI system before the hardware is queried, so no manager is created
        // elsewhere.
        return MiuiUtils.isMiui() && isHardwareDetected(context);
    }

    public static int removeAllKeys(Context context) {
        IFingerprintManager fpManager = FingerprintManagerCreator.create(context, Build.PRODUCT);
        int retCode = fpManager.removeAllKey();
        Log.d(TAG, "remove all finger key result: " + retCode);
        fpManager.release();

        // Local data for the current account is cleared after the removal, whatever return code
        // the manager gives.
        clearFingerprintData(context, AccountUtils.getAccountName());
        return retCode;
    }

    public static boolean isPasswordlessPaymentEnabled(Context context, String userId) {
        return UserStorage.create(context, userId).getSharedPreferences(PREFS_NAME).getBoolean(KEY_PASSWORDLESS_PAYMENT, false);
    }

    public static void setPasswordlessPaymentEnabled(Context context, String passAccount, boolean v) {
        UserStorage.create(context, passAccount).getSharedPreferences(PREFS_NAME).edit().putBoolean(KEY_PASSWORDLESS_PAYMENT, v).apply();
    }

    public static void clearFingerprintData(Context context, String passAccount) {
        SharedPreferences.Editor editor = UserStorage.create(context, passAccount).getSharedPreferences(PREFS_NAME).edit();
        editor.putString(KEY_FINGERPRINT_BIND_ID, EMPTY_VALUE);
        // Clearing also turns passwordless payment off, so the flag is never left set without a
        // bind id.
        editor.putBoolean(KEY_PASSWORDLESS_PAYMENT, false);
        editor.apply();
    }

    public static void setBindId(Context context, String passAccount, String bindId) {
        if (TextUtils.isEmpty(bindId)) {
            // An empty bind id counts as unbinding and also disables passwordless payment.
            clearFingerprintData(context, passAccount);
        } else {
            UserStorage.create(context, passAccount).getSharedPreferences(PREFS_NAME).edit()
                    .putString(KEY_FINGERPRINT_BIND_ID, bindId).apply();
        }
    }

    public static String getBindId(Context context, String passAccount) {
        String bindId = UserStorage.create(context, passAccount)
                .getSharedPreferences(PREFS_NAME)
                .getString(KEY_FINGERPRINT_BIND_ID, EMPTY_VALUE);
        return bindId;
    }

    /**
     * True only when passwordless payment could be turned on now: the device qualifies, a
     * fingerprint is enrolled, a bind id exists and the flag is not yet set.
     */
    public static boolean canEnablePasswordless(Context context, String passAccount) {
        return MiuiUtils.isMiui() && isHardwareDetected(context) && isFingerprintEnrolled(context) &&
                !TextUtils.isEmpty(getBindId(context, passAccount)) && !isPasswordlessPaymentEnabled(context, passAccount);
    }

    /**
     * True only when passwordless payment is in effect: the device qualifies, a fingerprint is
     * enrolled, the flag is set and a bind id is stored.
     */
    public static boolean isPasswordlessPaymentActive(Context context, String passAccount) {
        return MiuiUtils.isMiui() && isHardwareDetected(context) && isFingerprintEnrolled(context) &&
                isPasswordlessPaymentEnabled(context, passAccount) &&
                !TextUtils.isEmpty(getBindId(context, passAccount));
    }

    /**
     * Unlike canEnablePasswordless, this check does not require a stored bind id, so it can be
     * true before any binding has happened.
     */
    public static boolean isPasswordlessPaymentSettable(Context context, String passAccount) {
        return isFingerprintAvailable(context) && !isPasswordlessPaymentEnabled(context, passAccount) && isFingerprintEnrolled(context);
    }
}
