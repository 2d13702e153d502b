/*
 * Entry provider that opens the info screen by launching NorlatixInfoActivity, naming
 * NorlatixInfoFragment as the fragment to show and passing the caller's bundle on as its
 * arguments.
 */
package com.norlatix.info.entry;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.norlatix.common.entry.EntryProvider;
import com.norlatix.info.ui.NorlatixInfoActivity;
import com.norlatix.info.ui.NorlatixInfoFragment;

import entry.router.annotation.RegisterEntry;

/**
 * Registers this screen under the "norlatix.info" entry id.
 */
@RegisterEntry(id = NorlatixInfoLocalEntry.ENTRY_ID)
public class NorlatixInfoLocalEntry implements EntryProvider {
    public static final String ENTRY_ID = "norlatix.info";

    @Override
    public String getId() {
        return ENTRY_ID;
    }

    @Override
    public void enterForResult(ResultLauncher launcher, Bundle parameters, int resultCode) {
        // The resultCode argument becomes the request code of the launch, so the caller gets its
        // own value back with the activity result.
        Intent intent = new Intent(launcher.getContext(), NorlatixInfoActivity.class);
        intent.putExtra("fragment", NorlatixInfoFragment.class.getName());
        intent.putExtra("fragmentArguments", parameters);
        launcher.startActivityForResult(intent, resultCode);
    }

    /**
     * The entry is reported available for any context.
     */
    @Override
    public boolean available(Context context) {
        return true;
    }
}
