/*
 * Entry provider registered under ID and offered only when TsmUtils reports client version support
 * of at least 28. Entering it starts the intent that TsmUtils builds from the caller's params, for
 * a result.
 */
package com.norlatix.entry;

import android.content.Context;
import android.os.Bundle;

import com.norlatix.common.entry.EntryProvider;
import com.norlatix.tsm.TsmUtils;

import entry.router.annotation.RegisterEntry;

@RegisterEntry(id = CardEmulatorLocalEntry.ID)
public class CardEmulatorLocalEntry implements EntryProvider {
    public static final String ID = "norlatix.cardEmulator";

    @Override
    public String getId() {
        return ID;
    }

    @Override
    public boolean available(Context context) {
        return TsmUtils.isSupportedClientVersionAtLeast28(context);
    }

    @Override
    public void enterForResult(ResultLauncher launcher, Bundle params, int requestCode) {
        // The request code passes through unchanged, so the caller can match the result to this
        // launch.
        launcher.startActivityForResult(TsmUtils.getIssueMifareEntranceIntent(params),
                requestCode);
    }
}
