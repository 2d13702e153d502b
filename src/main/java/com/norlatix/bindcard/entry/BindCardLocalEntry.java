/*
 * Registers entry norlatix.bindCard, always available. It starts either the introduction screen in
 * TranslucentStatusActivity or the entry screen in TranslucentActivity, handing the caller's args
 * to whichever fragment it opens.
 */
package com.norlatix.bindcard.entry;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.norlatix.bindcard.ui.BindCardEntryFragment;
import com.norlatix.bindcard.ui.BindCardIntroductionFragment;
import com.norlatix.common.entry.EntryProvider;
import com.norlatix.common.ui.pub.TranslucentActivity;
import com.norlatix.common.ui.pub.TranslucentStatusActivity;

import entry.router.annotation.RegisterEntry;

@RegisterEntry(id = BindCardLocalEntry.ENTRY_ID)
public class BindCardLocalEntry implements EntryProvider {

    public static final String ENTRY_ID = "norlatix.bindCard";

    @Override
    public boolean available(Context context) {
        return true;
    }

    @Override
    public void enterForResult(ResultLauncher launcher, Bundle args,
                               int requestCode) {
        Intent intent;

        // skipIntroPage defaults to true, so the intro shows only when args exist and hold
        // skipIntroPage=false; null args or a missing key go straight to the entry screen.
        if (args != null && !args.getBoolean("skipIntroPage", true)) {
            intent = new Intent(launcher.getContext(), TranslucentStatusActivity.class);
            intent.putExtra("fragment", BindCardIntroductionFragment.class.getName());
            intent.putExtra("fragmentArguments", args);
        } else {
            intent = new Intent(launcher.getContext(), TranslucentActivity.class);
            intent.putExtra("fragment", BindCardEntryFragment.class.getName());
            // args may still be null on this branch; it is put into the Intent as is.
            intent.putExtra("fragmentArguments", args);
        }
        launcher.startActivityForResult(intent, requestCode);
    }

    @Override
    public String getId() {
        return ENTRY_ID;
    }
}
