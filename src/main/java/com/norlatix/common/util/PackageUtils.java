/*
 * Thin wrappers over PackageManager for launching another app, reading its version code and
 * signature hash, checking that it is installed and checking that an intent can resolve to an
 * activity. Lookup failures are caught and turned into false, -1 or null.
 */
package com.norlatix.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.util.Log;

import com.norlatix.common.data.CryptoUtils;

public class PackageUtils {

    private static final String TAG = "PackageUtils";

    private static final int VERSION_UNKNOWN = -1;

    private PackageUtils() {
    }

    /**
     * Returns true only when a launch intent exists and startActivity did not throw. A package
     * with no launcher entry gives a null intent and therefore false.
     */
    public static boolean launchApp(Activity activity, String packageName) {
        Intent intent;
        try {
            intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
        } catch (Exception e) {
            Log.d(TAG, "find app with package name failed", e);
            return false;
        }

        if (intent != null) {
            try {
                activity.startActivity(intent);
                return true;
            } catch (Exception e) {
                Log.d(TAG, "start activity failed", e);
            }
        }

        return false;
    }

    public static int getVersionCode(Context context, String packageName) {
        int versionCode;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            versionCode = info.versionCode;
        } catch (NameNotFoundException e) {
            Log.d(TAG, "failed to get version of " + packageName, e);
            // VERSION_UNKNOWN (-1) can never be a real version code, so callers can test for it.
            versionCode = VERSION_UNKNOWN;
        }
        return versionCode;
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        PackageManager manager = context.getPackageManager();
        try {
            // Only whether a NameNotFoundException is thrown matters here; the returned
            // PackageInfo is ignored.
            manager.getPackageInfo(packageName, 0);
            return true;
        } catch (NameNotFoundException e) {
            return false;
        }
    }

    public static String getSignatureHash(Context context, String packageName) {
        String hash = null;
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            // Only the first signature is hashed; its character form is passed to
            // CryptoUtils.digest, and the result is null when the package is not found.
            CharSequence sign = String.valueOf(info.signatures[0].toChars());
            hash = CryptoUtils.digest(sign.toString());
        } catch (NameNotFoundException e) {
            Log.d(TAG, "find app with package name failed", e);
        }
        return hash;
    }

    public static boolean canResolveIntent(Context context, Intent intent) {
        // Flags 0 means any matching activity counts, not only those in the default category.
        return context.getPackageManager().resolveActivity(intent, 0) != null;
    }

}
