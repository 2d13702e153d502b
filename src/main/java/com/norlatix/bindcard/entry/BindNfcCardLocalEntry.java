/*
 * Registers entry norlatix.bindNfcCard, always available, which passes the caller's args unchanged
 * to TsmUtils.getIssueBankCardIntent and starts the returned intent for a result.
 */
package com.norlatix.bindcard.entry;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.norlatix.common.entry.EntryProvider;
import com.norlatix.tsm.TsmUtils;

import entry.router.annotation.RegisterEntry;

@RegisterEntry(id = BindNfcCardLocalEntry.ENTRY_ID)
public class BindNfcCardLocalEntry implements EntryProvider {

    public static final String ENTRY_ID = "norlatix.bindNfcCard";

    @Override
    public boolean available(Context context) {
        return true;
    }

    @Override
    public void enterForResult(ResultLauncher launcher, Bundle args, int requestCode) {
        // Unlike the one-click entry, this one neither replaces nor checks null args before
        // handing them over.
        Intent intent = TsmUtils.getIssueBankCardIntent(args);
        launcher.startActivityForResult(intent, requestCode);
    }

    @Override
    public String getId() {
        return ENTRY_ID;
    }
}
