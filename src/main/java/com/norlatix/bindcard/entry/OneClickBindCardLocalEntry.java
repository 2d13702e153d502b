/*
 * Registers entry norlatix.oneClickBindCard, which is always available and starts
 * OneClickBindCardEntryFragment for a result, always supplying a non-null arguments Bundle.
 */
package com.norlatix.bindcard.entry;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.norlatix.bindcard.ui.OneClickBindCardEntryFragment;
import com.norlatix.common.entry.EntryProvider;
import com.norlatix.common.ui.pub.TranslucentActivity;
import com.norlatix.common.util.WalletLogger;

import entry.router.annotation.RegisterEntry;

/**
 * Opens one-click binding, its entry step in a TranslucentActivity.
 */
@RegisterEntry(id = OneClickBindCardLocalEntry.ENTRY_ID)
public class OneClickBindCardLocalEntry implements EntryProvider {

    /**
     * Log tag for the debug message written when the caller passes no args.
     */
    private static final String TAG = "OneClickBindCardEntry";

    public static final String ENTRY_ID = "norlatix.oneClickBindCard";

    @Override
    public boolean available(Context context) {
        return true;
    }

    @Override
    public void enterForResult(ResultLauncher launcher, Bundle args, int requestCode) {
        // Null args are logged and replaced with an empty Bundle, so the fragment's arguments
        // extra is never null.
        if (args == null) {
            WalletLogger.debug(TAG, "args is null");
            args = new Bundle();
        }
        Intent intent = new Intent(launcher.getContext(), TranslucentActivity.class);
        intent.putExtra("fragment", OneClickBindCardEntryFragment.class.getName());
        intent.putExtra("fragmentArguments", args);
        // requestCode is forwarded unchanged for the launcher to match the result.
        launcher.startActivityForResult(intent, requestCode);
    }

    @Override
    public String getId() {
        return ENTRY_ID;
    }
}
