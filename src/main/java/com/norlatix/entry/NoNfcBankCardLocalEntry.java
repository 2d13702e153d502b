/*
 * Entry provider registered under ID and offered when TsmUtils.isClientType103 returns true. It
 * launches the same bank-card intent as NfcBankCardLocalEntry, built from params, for a result.
 */
package com.norlatix.entry;

import android.content.Context;
import android.os.Bundle;

import com.norlatix.common.entry.EntryProvider;
import com.norlatix.tsm.TsmUtils;

import entry.router.annotation.RegisterEntry;

@RegisterEntry(id = NoNfcBankCardLocalEntry.ID)
public class NoNfcBankCardLocalEntry implements EntryProvider {
    public static final String ID = "norlatix.noNfcBankCard";

    @Override
    public String getId() {
        return ID;
    }

    @Override
    public boolean available(Context context) {
        return TsmUtils.isClientType103(context);
    }

    @Override
    public void enterForResult(ResultLauncher launcher, Bundle params, int requestCode) {
        launcher.startActivityForResult(TsmUtils.getIssueBankCardIntent(params),
                requestCode);
    }
}
