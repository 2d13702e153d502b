/*
 * Launches the bug-report screen with the app's title, package name, version name and version
 * code, each read from DeviceInfo into its own extra. The caller's extras are ignored, and the
 * request code is passed through to startActivityForResult.
 */
package com.norlatix.wallet.entry;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.norlatix.common.data.DeviceInfo;
import com.norlatix.common.entry.EntryProvider;

import entry.router.annotation.RegisterEntry;

@RegisterEntry(id = FeedbackLocalEntry.ENTRY_ID, isExported = false)
public class FeedbackLocalEntry implements EntryProvider {
    public static final String ENTRY_ID = "norlatix.feedback";

    @Override
    public String getId() {
        return ENTRY_ID;
    }

    @Override
    public boolean available(Context context) {
        return true;
    }

    @Override
    public void enterForResult(ResultLauncher launcher, Bundle extras, int requestCode) {
        // The four key strings and the action are literals local to this method; nothing else in
        // this class refers to them.
        final String BUG_REPORT_TITLE = "appTitle";
        final String BUG_REPORT_PACKAGE_NAME = "packageName";
        final String BUG_REPORT_VERSION_NAME = "appVersionName";
        final String BUG_REPORT_VERSION_CODE = "appVersionCode";
        final String ACTION = "miui.intent.action.BUGREPORT";
        Intent intent = new Intent(ACTION);
        // getAppInfo is called once per field rather than cached, so each value reflects whatever
        // DeviceInfo returns at that moment.
        intent.putExtra(BUG_REPORT_TITLE, DeviceInfo.getAppInfo().getAppTitle());
        intent.putExtra(BUG_REPORT_PACKAGE_NAME, DeviceInfo.getAppInfo().getPackageName());
        intent.putExtra(BUG_REPORT_VERSION_NAME, DeviceInfo.getAppInfo().getVersionName());
        intent.putExtra(BUG_REPORT_VERSION_CODE, DeviceInfo.getAppInfo().getVersionCode());
        launcher.startActivityForResult(intent, requestCode);
    }
}
