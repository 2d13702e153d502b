/*
 * Opens an app-store details page or asks the store's install service to fetch an app, both
 * through explicit intents bound to MARKET_PACKAGE, and keeps one boolean flag in private shared
 * preferences. Both launch methods check their inputs first and report any failure as false rather
 * than throwing; an exception from the start call is logged. The preference setter and getter
 * share SETTINGS_PREF and KEY_CAN_INSTALL, and the getter returns false until the setter has run.
 */
package com.norlatix.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.norlatix.common.entry.EntryProvider.ResultLauncher;

import java.util.Map;

public class MarketUtils {
    private static String TAG = "MarketUtils";

    private static final String MARKET_PACKAGE = "com.xiaomi.market";
    /**
     * Lowest store version code that startInstallService accepts; any lower code makes it return
     * false.
     */
    private static final int MARKET_MIN_VERSION = 1914272;

    private static final String MARKET_URL = "market://details";
    private static final String SETTINGS_PREF = "market_settings";
    private static final String KEY_CAN_INSTALL = "can_install_jr_security";

    private MarketUtils() {
    }

    public static boolean openMarketDetails(ResultLauncher launcher, String packageName, int requestCode) {
        return openMarketDetails(launcher, packageName, requestCode, null);
    }

    public static boolean openMarketDetails(ResultLauncher launcher, String packageName, int requestCode, Map<String, String> params) {
        if (launcher == null) {
            return false;
        }

        if (TextUtils.isEmpty(packageName)) {
            return false;
        }

        Uri.Builder builder = Uri.parse(MARKET_URL).buildUpon()
                .appendQueryParameter("id", packageName)
                .appendQueryParameter("back", "true");
        if (params == null) {
            builder.appendQueryParameter("ref", "wallet");
        } else {
            // The default ref is added only when the caller gives none, so a caller's own ref does
            // not appear twice.
            if (!params.containsKey("ref")) {
                builder.appendQueryParameter("ref", "wallet");
            }
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(builder.build());
        intent.setPackage(MARKET_PACKAGE);

        // A non-Activity context has no task for the new activity to join, so
        // FLAG_ACTIVITY_NEW_TASK is needed to start it from there.
        if (!(launcher.getContext() instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        // Any exception from the launch, such as no activity handling the intent, is logged and
        // turned into false.
        try {
            launcher.startActivityForResult(intent, requestCode);
            return true;
        } catch (Exception e) {
            Log.d(TAG, "start activity failed", e);
        }

        return false;
    }

    public static boolean startInstallService(Context context, String packageName) {
        if (context == null) {
            return false;
        }

        if (TextUtils.isEmpty(packageName)) {
            return false;
        }

        // Stops before sending the service action to a store build whose version code is below
        // MARKET_MIN_VERSION.
        if (PackageUtils.getVersionCode(context, MARKET_PACKAGE) < MARKET_MIN_VERSION) {
            return false;
        }

        // Every extra is fixed except packageName, so all callers send the same request options.
        Intent intent = new Intent("com.xiaomi.market.service.AppDownloadInstallService");
        intent.putExtra("packageName", packageName);
        intent.putExtra("ref", "wallet");
        intent.putExtra("senderPackageName", "com.norlatix.wallet");
        intent.putExtra("show_cta", true);
        intent.putExtra("marketClientControlParam_hide_download", true);
        intent.putExtra("marketClientControlParam_download_wifi_only", true);
        intent.setPackage(MARKET_PACKAGE);

        try {
            context.startService(intent);
            return true;
        } catch (Exception e) {
            Log.d(TAG, "start service failed", e);
        }

        return false;
    }

    /**
     * Unlike the launch methods, this and the getter have no null check, so a null context throws;
     * apply() updates memory at once and writes to disk later.
     */
    public static void setCanInstallJrSecurity(Context context, boolean canInstall) {
        SharedPreferences.Editor editor = context
                .getSharedPreferences(SETTINGS_PREF, Context.MODE_PRIVATE).edit();
        editor.putBoolean(KEY_CAN_INSTALL, canInstall);
        editor.apply();
    }

    public static boolean getCanInstallJrSecurity(Context context) {
        return context.getSharedPreferences(SETTINGS_PREF, Context.MODE_PRIVATE)
                .getBoolean(KEY_CAN_INSTALL, false);
    }
}
