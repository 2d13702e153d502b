/*
 * Static factories that build FragmentAction objects for the checkout flow; each object is run
 * later by calling show with a host fragment. Entry-based variants build an EntryAction, and the
 * password variant builds a VerifyPasswordAction with its callback already attached. The bundle
 * and request-code variants build a BundleNavigator or a FinishStepNavigator.
 */
package com.norlatix.counter.checkout;

import android.os.Bundle;

import com.norlatix.common.entry.Entry;
import com.norlatix.wallet.api.DialogInfo;

public final class ActionFactory {
    public static FragmentAction entryAction(Entry entry, int requestCode) {
        return new EntryAction(entry, requestCode);
    }

    public static FragmentAction entryActionWithArgs(Entry entry, int requestCode, Bundle args) {
        return new EntryAction(entry, requestCode, args);
    }

    public static FragmentAction verifyPasswordAction(DialogInfo dialogInfo, int requestCode,
                                                      VerifyPasswordAction.Callback listener) {
        VerifyPasswordAction action = new VerifyPasswordAction(dialogInfo, requestCode);
        // The callback is attached after construction because no VerifyPasswordAction constructor
        // takes one; a null listener is allowed, since show checks it before each call.
        action.setListener(listener);
        return action;
    }

    public static FragmentAction bundleAction(Bundle data, int requestCode) {
        return new BundleNavigator(data, requestCode);
    }

    public static FragmentAction actionWithTag(int requestCode, Bundle args, String tag) {
        return new FinishStepNavigator(requestCode, args, tag);
    }

    public static FragmentAction action(int requestCode, Bundle args) {
        return new FinishStepNavigator(requestCode, args);
    }
}
