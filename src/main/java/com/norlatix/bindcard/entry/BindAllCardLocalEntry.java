/*
 * Registers entry norlatix.bindAllCard, which is always available and opens the add-bank-card
 * flow. It uses the TSM issue-bank-card intent when TsmUtils.isTsmVersionInRange22To26 returns
 * true, and otherwise hosts AddBankCardEntryFragment in CommonActivity.
 */
package com.norlatix.bindcard.entry;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.norlatix.common.entry.EntryProvider;
import com.norlatix.common.ui.pub.CommonActivity;
import com.norlatix.tsm.TsmUtils;
import com.norlatix.wallet.ui.bankcard.AddBankCardEntryFragment;

import entry.router.annotation.RegisterEntry;

@RegisterEntry(id = BindAllCardLocalEntry.ENTRY_ID)
public class BindAllCardLocalEntry implements EntryProvider {

    public static final String ENTRY_ID = "norlatix.bindAllCard";

    @Override
    public boolean available(Context context) {
        return true;
    }

    @Override
    public void enterForResult(ResultLauncher launcher, Bundle args,
                               int requestCode) {
        // A fresh empty Bundle is sent on both branches; the caller's args are not forwarded to
        // either screen.
        Bundle finalArgs = new Bundle();

        Intent intent;
        if (TsmUtils.isTsmVersionInRange22To26(launcher.getContext())) {
            intent = TsmUtils.getIssueBankCardIntent(finalArgs);
        } else {
            intent = new Intent(launcher.getContext(), CommonActivity.class);
            intent.putExtra("fragment", AddBankCardEntryFragment.class.getName());
            intent.putExtra("fragmentArguments", finalArgs);
        }

        // requestCode is passed through unchanged so the result comes back to the launcher under
        // the same code.
        launcher.startActivityForResult(intent, requestCode);
    }

    @Override
    public String getId() {
        return ENTRY_ID;
    }
}
