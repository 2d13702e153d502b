/*
 * Opens the password-change screen by hosting ModifyPasswordFragment in CommonActivity, not in the
 * translucent host the find-password entry uses. The caller's extras are not forwarded, and the
 * request code is passed to startActivityForResult.
 */
package com.norlatix.wallet.entry;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.norlatix.common.entry.EntryProvider;
import com.norlatix.common.ui.pub.CommonActivity;
import com.norlatix.password.ui.ModifyPasswordFragment;

import entry.router.annotation.RegisterEntry;

@RegisterEntry(id = ModifyPasswordLocalEntry.ENTRY_ID, isExported = false)
public class ModifyPasswordLocalEntry implements EntryProvider {
    public static final String ENTRY_ID = "norlatix.modifyPassword";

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
        Intent intent = new Intent(launcher.getContext(), CommonActivity.class);
        // Named by fully qualified class name, so the extra follows any rename of the fragment
        // class.
        intent.putExtra("fragment", ModifyPasswordFragment.class.getName());
        launcher.startActivityForResult(intent, requestCode);
    }
}
