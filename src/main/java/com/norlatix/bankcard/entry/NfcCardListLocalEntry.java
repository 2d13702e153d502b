/*
 * Opens the NFC card list and picks the target by TSM client version through TsmUtils. available
 * is true when either version check passes. enterForResult tests the same two checks in the same
 * order, so available and enterForResult agree on whether something can be launched.
 */
package com.norlatix.bankcard.entry;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.norlatix.bankcard.ui.BankCardListActivity;
import com.norlatix.bankcard.ui.RecyclerBankCardListFragment;
import com.norlatix.common.entry.EntryProvider;
import com.norlatix.tsm.TsmUtils;

import plugin.extension.annotation.Extension;

/**
 * NFC panel入口
 */
@Extension(id = "norlatix.nfcCardList")
public class NfcCardListLocalEntry implements EntryProvider {

    public static final String ENTRY_ID = "norlatix.nfcCardList";

    @Override
    public boolean available(Context context) {
        // Either version check is enough to offer the entry; which screen opens is decided later
        // in enterForResult.
        return TsmUtils.isSupportedClientVersionAbove105(context)
                || TsmUtils.isSupportedClientVersionAtLeast18(context);
    }

    @Override
    public void enterForResult(ResultLauncher resultLauncher, Bundle args,
                               int requestCode) {
        // The Above105 check wins: a client passing both checks gets the intent built by
        // TsmUtils.getNorlatixListIntent rather than the local list.
        if (TsmUtils.isSupportedClientVersionAbove105(resultLauncher.getContext())) {
            Intent intent = TsmUtils.getNorlatixListIntent(args);
            resultLauncher.startActivityForResult(intent, requestCode);
        } else if (TsmUtils.isSupportedClientVersionAtLeast18(resultLauncher.getContext())) {
            // Same launch as BankCardListLocalEntry: the local list activity with args forwarded
            // as fragment arguments.
            Intent intent = new Intent(resultLauncher.getContext(), BankCardListActivity.class);
            intent.putExtra("fragment", RecyclerBankCardListFragment.class.getName());
            intent.putExtra("fragmentArguments", args);
            resultLauncher.startActivityForResult(intent, requestCode);
        } else {
            // Neither check passed, so nothing is launched and the caller gets no result for
            // requestCode.
            Log.d(getId(), "no available entry target");
        }
    }

    @Override
    public String getId() {
        return ENTRY_ID;
    }
}
