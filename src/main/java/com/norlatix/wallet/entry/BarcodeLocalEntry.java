/*
 * Routes a scan request to an external barcode scanner. It first tries one scan action, then a
 * second; if neither resolves to an activity, it opens a market detail page for a scanner package.
 * Each attempt builds a fresh intent carrying the caller's package name, and the request code
 * passes through every path. The caller's extras are not used.
 */
package com.norlatix.wallet.entry;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.norlatix.common.entry.EntryProvider;
import com.norlatix.common.util.MarketUtils;

import entry.router.annotation.RegisterEntry;

@RegisterEntry(id = BarcodeLocalEntry.ENTRY_ID, isExported = false)
public class BarcodeLocalEntry implements EntryProvider {
    public static final String ENTRY_ID = "norlatix.barcode";

    private static final String MIUI_SCAN_ACTION = "miui.intent.action.scanbarcode";
    private static final String AOSP_SCAN_ACTION = "android.intent.action.scanbarcode";

    @Override
    public String getId() {
        return ENTRY_ID;
    }

    @Override
    public boolean available(Context context) {
        return true;
    }

    @NonNull
    private Intent buildIntent(ResultLauncher launcher, String action) {
        Intent intent = new Intent();
        intent.setAction(action);
        intent.putExtra("miref", "wallet");
        Bundle bundle = new Bundle();
        bundle.putString("fromApp", launcher.getContext().getPackageName());
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    public void enterForResult(ResultLauncher launcher, Bundle extras, int requestCode) {
        // The order sets the preference: the second action is tried only when the first has no
        // handler.
        if (tryLaunch(launcher, requestCode, MIUI_SCAN_ACTION)) {
            return;
        }

        if (tryLaunch(launcher, requestCode, AOSP_SCAN_ACTION)) {
            return;
        }

        // Fallback when neither action resolves, so the request still leads somewhere for the same
        // request code.
        MarketUtils.openMarketDetails(launcher, "com.xiaomi.scanner", requestCode);
    }

    /**
     * Checks resolveActivity with MATCH_DEFAULT_ONLY before starting. An action with no
     * default-category handler returns false instead of launching, and true is returned only after
     * startActivityForResult has been called.
     */
    private boolean tryLaunch(ResultLauncher launcher, int requestCode, String action) {
        Intent intent = buildIntent(launcher, action);
        PackageManager packageManager = launcher.getContext().getPackageManager();
        if (packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
            launcher.startActivityForResult(intent, requestCode);
            return true;
        }
        return false;
    }
}
