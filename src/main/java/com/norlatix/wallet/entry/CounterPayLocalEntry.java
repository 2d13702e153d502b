/*
 * Starts the in-app payment screen for an order. It needs a non-empty "order" string in the
 * extras, then sends that string and an optional "extra" bundle in an intent whose action resolves
 * only within the app's own package.
 */
package com.norlatix.wallet.entry;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.norlatix.common.entry.EntryProvider;

import entry.router.annotation.RegisterEntry;

/**
 * The id literal is repeated in getId, and the two must match. Unlike the other entries here, this
 * one sets no isExported flag.
 */
@RegisterEntry(id = "norlatix.counter")
public class CounterPayLocalEntry implements EntryProvider {
    private static final String ACTION_PAY_ORDER = "com.xiaomi.action.NORLATIX_PAY_ORDER";

    @Override
    public String getId() {
        return "norlatix.counter";
    }

    @Override
    public boolean available(Context context) {
        return true;
    }

    @Override
    public void enterForResult(ResultLauncher launcher, Bundle extras, int requestCode) {
        String orderInfo = null;
        if (extras != null) {
            orderInfo = extras.getString("order");
        }

        // Catches null extras as well as a missing or empty order, so the getBundle call below
        // never runs on a null extras.
        if (TextUtils.isEmpty(orderInfo)) {
            throw new IllegalArgumentException("order can not be null");
        }

        // May be null when the caller sends no "extra" bundle; it is forwarded either way.
        Bundle extraData = extras.getBundle("extra");
        Intent intent = new Intent(ACTION_PAY_ORDER);
        // setPackage limits resolution of the action to activities in this app's own package.
        intent.setPackage(launcher.getContext().getPackageName());
        intent.putExtra("order", orderInfo);
        intent.putExtra("extra", extraData);

        launcher.startActivityForResult(intent, requestCode);
    }
}
