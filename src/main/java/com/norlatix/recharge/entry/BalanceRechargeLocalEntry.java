/*
 * Registers an entry under the id "norlatix.balanceRecharge" that opens CommonActivity hosting
 * RechargeAmountFragment and waits for its result under the caller's request code; it reports
 * itself available in every context.
 */
package com.norlatix.recharge.entry;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.norlatix.common.entry.EntryProvider;
import com.norlatix.common.ui.pub.CommonActivity;
import com.norlatix.recharge.ui.RechargeAmountFragment;

import entry.router.annotation.RegisterEntry;

@RegisterEntry(id = BalanceRechargeLocalEntry.BALANCE_RECHARGE_ID)
public class BalanceRechargeLocalEntry implements EntryProvider {
    public static final String BALANCE_RECHARGE_ID = "norlatix.balanceRecharge";
    @Override
    public void enterForResult(
        ResultLauncher launcher, Bundle wrapperBundle, int requestCode) {
        Intent intent = new Intent(launcher.getContext(), CommonActivity.class);
        // The activity is told which fragment to host through the "fragment" extra; wrapperBundle
        // is not put on the intent, so the fragment gets nothing from the caller's bundle.
        intent.putExtra("fragment", RechargeAmountFragment.class.getName());
        launcher.startActivityForResult(intent, requestCode);
    }
    @Override
    public String getId() {
        return BALANCE_RECHARGE_ID;
    }
    @Override
    public boolean available(Context context) {
        return true;
    }
}
