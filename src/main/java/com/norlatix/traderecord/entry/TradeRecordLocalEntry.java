package com.norlatix.traderecord.entry;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.norlatix.common.entry.EntryProvider;
import com.norlatix.common.ui.pub.CommonActivity;
import com.norlatix.traderecord.ui.TradeRecordListFragment;

/**
 * Entry norlatix.tradeRecord (bundle selnerix): the trade history in CommonActivity; the caller's
 * bundle (e.g. "tradeType") becomes the fragment's arguments.
 */
public class TradeRecordLocalEntry implements EntryProvider {
    public static final String ENTRY_ID = "norlatix.tradeRecord";

    @Override
    public void enterForResult(ResultLauncher launcher, Bundle bundle, int requestCode) {
        Intent intent = new Intent(launcher.getContext(), CommonActivity.class);
        intent.putExtra("fragment", TradeRecordListFragment.class.getName());
        // Without a bundle the fragment gets no arguments and lists every trade type.
        if (bundle != null) {
            intent.putExtra("fragmentArguments", bundle);
        }
        // The result comes back to the launcher under the caller's requestCode.
        launcher.startActivityForResult(intent, requestCode);
    }

    @Override
    public String getId() {
        return ENTRY_ID;
    }

    @Override
    public boolean available(Context context) {
        // The entry is offered whatever the context.
        return true;
    }
}
