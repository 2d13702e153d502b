/*
 * Registers a router entry that turns a Bundle request into an Intent for the installment action
 * and starts it for a result. A null Bundle is replaced by an empty one, which then fails the
 * order check. A missing or empty order string throws, while the extra Bundle is passed through
 * even when it is null.
 */
package com.norlatix.installment.entry;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import entry.router.annotation.RegisterEntry;

import com.norlatix.common.entry.EntryProvider;

@RegisterEntry(id = InstallmentLocalEntry.ENTRY_ID)
public class InstallmentLocalEntry implements EntryProvider {
    @Override
    public String getId() {
        return ENTRY_ID;
    }

    @Override
    public void enterForResult(ResultLauncher launcher, Bundle args, int requestCode) {
        if (null == args) {
            args = new Bundle();
            Log.d(LOG_TAG, "entry arguments is null");
        }
        String order = args.getString("order");
        if (TextUtils.isEmpty(order)) {
            Log.d(LOG_TAG, "entry order is empty");
            throw new IllegalArgumentException("order can not be null");
        }

        Bundle extra = args.getBundle("extra");

        Intent intent = new Intent(ACTION_INSTALLMENT);
        // setPackage limits resolution to the launcher's own app, so only an activity in that
        // package handling the action can be started.
        intent.setPackage(launcher.getContext().getPackageName());
        intent.putExtra("order", order);
        intent.putExtra("extra", extra);

        launcher.startActivityForResult(intent, requestCode);
    }

    @Override
    public boolean available(Context context) {
        return true;
    }

    private static final String LOG_TAG = "InstallmentEntry";
    private static final String ACTION_INSTALLMENT =
            "com.xiaomi.action.NORLATIX_CREDIT_INSTALLMENT";

    public static final String ENTRY_ID = "norlatix.installment";
}
