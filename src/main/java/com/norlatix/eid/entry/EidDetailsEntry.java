/*
 * Router entry that always reports itself available and launches EidDetailsActivity with
 * EidDetailsFragment named in the fragment extra; the arguments bundle is not used.
 */
package com.norlatix.eid.entry;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.norlatix.common.entry.EntryProvider;
import com.norlatix.eid.ui.EidDetailsActivity;
import com.norlatix.eid.ui.EidDetailsFragment;

import entry.router.annotation.RegisterEntry;

@RegisterEntry(id = EidDetailsEntry.ID)
public class EidDetailsEntry implements EntryProvider {
    public static final String ID = "norlatix.eIDdetails";

    @Override
    public String getId() {
        return ID;
    }

    @Override
    public boolean available(Context context) {
        return true;
    }

    @Override
    public void enterForResult(ResultLauncher launcher, Bundle arguments, int requestCode) {
        Intent intent = new Intent(launcher.getContext(), EidDetailsActivity.class);
        intent.putExtra("fragment", EidDetailsFragment.class.getName());
        // CLEAR_TOP with SINGLE_TOP reuses an existing instance of the activity in the task,
        // finishing the ones above it and handing it this intent instead of creating another.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        launcher.startActivityForResult(intent, requestCode);
    }
}
