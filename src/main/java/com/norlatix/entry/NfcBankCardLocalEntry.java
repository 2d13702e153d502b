/*
 * Entry provider registered under ID and offered when TsmUtils reports client version support of
 * at least 18. Entering it starts the bank-card intent that TsmUtils builds from params, for a
 * result.
 */
package com.norlatix.entry;

import android.content.Context;
import android.os.Bundle;

import com.norlatix.common.entry.EntryProvider;
import com.norlatix.tsm.TsmUtils;

import entry.router.annotation.RegisterEntry;

@RegisterEntry(id = NfcBankCardLocalEntry.ID)
public class NfcBankCardLocalEntry implements EntryProvider {
    public static final String ID = "norlatix.nfcBankCard";

    @Override
    public String getId() {
        return ID;
    }

    @Override
    public boolean available(Context context) {
        return TsmUtils.isSupportedClientVersionAtLeast18(context);
    }

    @Override
    public void enterForResult(ResultLauncher launcher, Bundle params, int requestCode) {
        // NoNfcBankCardLocalEntry uses the same intent builder; only the availability check
        // differs.
        launcher.startActivityForResult(TsmUtils.getIssueBankCardIntent(params),
                requestCode);
    }
}
