/*
 * Opens password recovery by hosting FindPasswordFragment in TranslucentActivity for a result. The
 * caller's extras are not forwarded, so this entry gives the fragment no arguments.
 */
package com.norlatix.wallet.entry;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.norlatix.common.entry.EntryProvider;
import com.norlatix.common.ui.pub.TranslucentActivity;
import com.norlatix.password.ui.FindPasswordFragment;

import entry.router.annotation.RegisterEntry;

@RegisterEntry(id = FindPasswordLocalEntry.ENTRY_ID, isExported = false)
public class FindPasswordLocalEntry implements EntryProvider {
    public static final String ENTRY_ID = "norlatix.findPassword";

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
        Intent intent = new Intent(launcher.getContext(), TranslucentActivity.class);
        // Named by fully qualified class name, so the extra follows any rename of the fragment
        // class.
        intent.putExtra("fragment", FindPasswordFragment.class.getName());
        launcher.startActivityForResult(intent, requestCode);
    }
}
