/*
 * Router entry registered under norlatix.transfer that reports itself always available. It starts
 * the transfer flow for a result by opening TranslucentActivity to host TransferEntryFragment,
 * passing the caller's params bundle through unchanged as the fragment's arguments.
 */
package com.norlatix.transfer.entry;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.norlatix.common.entry.EntryProvider;
import com.norlatix.common.ui.pub.TranslucentActivity;
import com.norlatix.transfer.ui.TransferEntryFragment;

@entry.router.annotation.RegisterEntry(id = TransferLocalEntry.ID)
public class TransferLocalEntry implements EntryProvider {
    public static final String ID = "norlatix.transfer";

    @Override
    public String getId() {
        return ID;
    }

    @Override
    public boolean available(Context context) {
        return true;
    }

    @Override
    public void enterForResult(ResultLauncher launcher, Bundle params, int requestCode) {
        Intent intent = new Intent(launcher.getContext(), TranslucentActivity.class);
        intent.putExtra("fragment", TransferEntryFragment.class.getName());
        intent.putExtra("fragmentArguments", params);

        // requestCode is passed through untouched so the caller can match the result it gets back.
        launcher.startActivityForResult(intent, requestCode);
    }
}
