/*
 * Entry provider registered under ID and offered when TsmUtils reports client version support of
 * at least 11. It does not use a prebuilt TsmUtils intent. Instead it hosts TrafficEntryFragment
 * inside TranslucentActivity and passes the caller's params through as the fragment arguments.
 */
package com.norlatix.entry;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.norlatix.common.entry.EntryProvider;
import com.norlatix.common.ui.pub.TranslucentActivity;
import com.norlatix.tsm.TrafficEntryFragment;
import com.norlatix.tsm.TsmUtils;

import entry.router.annotation.RegisterEntry;

@RegisterEntry(id = NfcTrafficCardLocalEntry.ID)
public class NfcTrafficCardLocalEntry implements EntryProvider {
    public static final String ID = "norlatix.nfcTrafficCard";

    @Override
    public String getId() {
        return ID;
    }

    @Override
    public boolean available(Context context) {
        return TsmUtils.isSupportedClientVersionAtLeast11(context);
    }

    @Override
    public void enterForResult(ResultLauncher launcher, Bundle params, int requestCode) {
        Intent intent = new Intent(launcher.getContext(), TranslucentActivity.class);
        intent.putExtra("fragment",
                TrafficEntryFragment.class.getName());
        // The whole params bundle, which may be null, becomes the fragment's arguments.
        intent.putExtra("fragmentArguments", params);
        // Optional launch flags travel in params under key_intent_flags. getInt yields 0 when the
        // key is absent, and 0 adds no flags; addFlags ORs a nonzero value into any flags already
        // set.
        if (params != null) {
            int extraFlag = params.getInt("key_intent_flags");
            if (extraFlag != 0) {
                intent.addFlags(extraFlag);
            }
        }

        launcher.startActivityForResult(intent, requestCode);
    }
}
