/*
 * A FragmentAction that, on show, passes its Entry, an optional argument Bundle and its request
 * code to the EntryManager singleton, and returns that call's result.
 */
package com.norlatix.counter.checkout;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.norlatix.common.entry.Entry;
import com.norlatix.common.entry.EntryManager;

public class EntryAction implements FragmentAction {
    private int requestCode;
    private Entry params;
    private Bundle args;

    /**
     * The shorter constructors default requestCode to -1 and args to null.
     */
    EntryAction(Entry entry) {
        this(entry, -1);
    }

    EntryAction(Entry entry, int requestCode) {
        this(entry, requestCode, null);
    }

    EntryAction(Entry params, int requestCode, Bundle args) {
        this.requestCode = requestCode;
        this.params = params;
        this.args = args;
    }

    @Override
    public boolean show(Fragment fragment) {
        return EntryManager.getInstance().enterEntry(fragment, params, args, requestCode);
    }
}
