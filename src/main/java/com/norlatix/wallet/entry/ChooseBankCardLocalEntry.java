/*
 * Opens the bank-card chooser by hosting ChooseBankCardFragment inside TranslucentActivity for a
 * result. The caller's extras bundle is forwarded unchanged under "fragmentArguments". available
 * always returns true.
 */
package com.norlatix.wallet.entry;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.norlatix.common.entry.EntryProvider;
import com.norlatix.common.ui.pub.TranslucentActivity;
import com.norlatix.wallet.ui.choosecard.ChooseBankCardFragment;

import entry.router.annotation.RegisterEntry;

@RegisterEntry(id = ChooseBankCardLocalEntry.ENTRY_ID, isExported = false)
public class ChooseBankCardLocalEntry implements EntryProvider {
    public static final String ENTRY_ID = "norlatix.chooseBankCard";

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
        // The fragment is named by its fully qualified class name, so the string follows any
        // rename of the class.
        intent.putExtra("fragment", ChooseBankCardFragment.class.getName());
        // extras may be null and is put as-is; no empty bundle is substituted.
        intent.putExtra("fragmentArguments", extras);
        launcher.startActivityForResult(intent, requestCode);
    }
}
