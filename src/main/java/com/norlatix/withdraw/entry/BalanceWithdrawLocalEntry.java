package com.norlatix.withdraw.entry;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.norlatix.common.entry.EntryProvider;
import com.norlatix.common.ui.pub.CommonActivity;
import com.norlatix.withdraw.ui.WithdrawAmountFragment;

/**
 * Entry norlatix.balanceWithdraw (bundle fenbetro): hosts WithdrawAmountFragment in
 * CommonActivity, passing on the caller's bundle ("myBalance").
 */
public class BalanceWithdrawLocalEntry implements EntryProvider {
    public static final String BALANCE_WITHDRAW_ID = "norlatix.balanceWithdraw";

    @Override
    public void enterForResult(ResultLauncher launcher, Bundle wrapperBundle, int requestCode) {
        Intent intent = new Intent(launcher.getContext(), CommonActivity.class);
        // The host activity gets the fragment by class name.
        intent.putExtra("fragment", WithdrawAmountFragment.class.getName());
        // A null bundle leaves out the arguments extra entirely.
        if (wrapperBundle != null) {
            intent.putExtra("fragmentArguments", wrapperBundle);
        }
        launcher.startActivityForResult(intent, requestCode);
    }

    @Override
    public String getId() {
        return BALANCE_WITHDRAW_ID;
    }

    @Override
    public boolean available(Context context) {
        // Always offered, whatever the context.
        return true;
    }
}
