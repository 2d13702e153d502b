/*
 * Registers a non-exported route that opens the payment-method list as a bottom sheet:
 * enterForResult starts BottomSheetActivity hosting PayTypeListFragment, forwards the caller's
 * Bundle as the fragment arguments, and returns under the caller's request code.
 */
package com.norlatix.counter.entry;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.norlatix.common.entry.EntryProvider;
import com.norlatix.counter.ui.PayTypeListFragment;
import com.norlatix.wallet.ui.BottomSheetActivity;

import entry.router.annotation.RegisterEntry;

@RegisterEntry(
        id = "norlatix.counterChoosePayMethod",
        isExported = false
)
public class CounterChoosePayMethodLocalEntry implements EntryProvider {
    /**
     * The annotation repeats this string as a literal rather than reading ID, so renaming the
     * route means editing both.
     */
    public static final String ID = "norlatix.counterChoosePayMethod";

    @Override
    public void enterForResult(ResultLauncher launcher, Bundle args, int requestCode) {
        Intent intent = new Intent(launcher.getContext(), BottomSheetActivity.class);
        intent.putExtra("fragment", PayTypeListFragment.class.getName());
        intent.putExtra("fragmentArguments", args);
        launcher.startActivityForResult(intent, requestCode);
    }

    @Override
    public boolean available(Context context) {
        return true;
    }

    @Override
    public String getId() {
        return ID;
    }
}
