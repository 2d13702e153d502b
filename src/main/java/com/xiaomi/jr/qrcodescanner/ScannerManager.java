/*
 * Static configuration and entry point for scanning. Callers register trusted URL prefixes and a
 * UrlChecker, and startScan records the ScanCallback before opening the scanner. ScanDispatcher
 * later reads all three, so setUrlChecker must be called before any scan reaches URL
 * classification. Each startScan replaces the stored callback, so only the most recent caller
 * receives results.
 */
package com.xiaomi.jr.qrcodescanner;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.xiaomi.jr.permission.GrantState;
import com.xiaomi.jr.permission.NeedPermission;
import com.xiaomi.jr.qrcodescanner.activity.ScanEntryActivity;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ScannerManager {

    public static final boolean DEBUG_ENABLED = false;

    private static Set<String> trustedPrefixes = new HashSet<>();
    private static UrlChecker urlChecker;

    private static ScanCallback callback;

    public static void setUrlChecker(UrlChecker checker) {
        urlChecker = checker;
    }

    public static UrlChecker getUrlChecker() {
        return urlChecker;
    }

    @NeedPermission({Manifest.permission.CAMERA, Manifest.permission.VIBRATE})
    public static void startScan(Activity activity, int[] callerChargeTypes,
                                 ScanCallback scanCallback, GrantState... grantStates) {
        // The callback is stored before the permission check, and dispatch later retrieves it
        // through getCallback.
        ScannerManager.callback = scanCallback;
        if (GrantState.isGranted(grantStates)) {
            Intent intent = new Intent(activity, ScanEntryActivity.class);
            // The entry activity receives the types array under this key.
            intent.putExtra("caller_charge_types", callerChargeTypes);
            activity.startActivity(intent);
        } else {
            // On denial only the caller is told, with the denied permissions listed. The passed
            // callback must be non-null.
            scanCallback.onFailure(
                    "permission denied: " + Arrays.toString(GrantState.get(grantStates).deniedPermission));
        }
    }

    /**
     * A plain startsWith test against each registered prefix. An empty set always returns false,
     * and iteration order does not affect the answer.
     */
    public static boolean matchesTrustedPrefix(String url) {
        for (String prefix : trustedPrefixes) {
            if (url.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    public static ScanCallback getCallback() {
        return callback;
    }

    /**
     * The set collapses duplicate prefixes. Prefixes only accumulate, since nothing removes them.
     */
    public static void addTrustedPrefix(String trustedPrefix) {
        trustedPrefixes.add(trustedPrefix);
    }

    public static void addTrustedPrefixes(List<String> trustedPrefixes) {
        ScannerManager.trustedPrefixes.addAll(trustedPrefixes);
    }

    public interface UrlChecker {
        boolean isTrusted(String url);
    }

    public interface ScanCallback {
        void onFailure(String cause);

        void onResult(ScanResult result);
    }

    public static class ScanResult {

        /**
         * TYPE_ALL is special only as the sole caller type. The other values are the types
         * dispatch reports in ScanResult.
         */
        public static int TYPE_ALL = 0;
        public static int TYPE_TEXT = 1;
        public static int TYPE_TRUSTED_URL = 2;
        public static int TYPE_UNTRUSTED_URL = 3;
        public static int TYPE_WECHAT = 4;
        public static int TYPE_MI_QRPAY = 5;
        public static int TYPE_SCAN_PAY = 6;

        private String result;
        private int type;

        public ScanResult(String result, int type) {
            this.result = result;
            this.type = type;
        }

        public String getResult() {
            return result;
        }

        public int getType() {
            return type;
        }
    }
}
