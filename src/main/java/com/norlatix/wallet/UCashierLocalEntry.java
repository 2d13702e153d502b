/*
 * Receives a routed pay request, checks that its arguments carry a non-empty "order" string, and
 * launches UCashierProxyActivity for a result under the caller's request code.
 */
package com.norlatix.wallet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.norlatix.common.entry.EntryProvider;
import com.norlatix.common.util.WalletLogger;

/**
 * 本模块 UCashier 的入口
 */
@entry.router.annotation.RegisterEntry(id = UCashierLocalEntry.ID, needReturnResult = true)
public class UCashierLocalEntry implements EntryProvider {

    /**
     * Router id that the annotation on this class registers the entry under.
     */
    public static final String ID = "norlatix.ucashier";

    private static final String TAG = "UPay_Entry";

    @Override
    public void enterForResult(ResultLauncher resultLauncher, Bundle arguments, int requestCode) {
        WalletLogger.debug(TAG, "invoke pay from local entry and launch pay");

        // Missing arguments end the call without launching anything, so the caller receives no
        // result.
        if (arguments == null || arguments.isEmpty()) {
            WalletLogger.debug(TAG, "bundle is null or empty, UCashier need order argument");
            return;
        }

        String order = arguments.getString("order");
        if (TextUtils.isEmpty(order)) {
            WalletLogger.debug(TAG, "UCashier order info is empty, return nothing");
            return;
        }

        Intent i = new Intent(resultLauncher.getContext(), UCashierProxyActivity.class);
        i.putExtra("order", order);
        // Copies every argument, including "order" again, so the proxy sees the caller's full
        // bundle.
        i.putExtras(arguments);
        resultLauncher.startActivityForResult(i, requestCode);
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
