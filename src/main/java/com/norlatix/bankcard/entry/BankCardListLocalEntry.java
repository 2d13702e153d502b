/*
 * Opens the bank card list by starting BankCardListActivity with RecyclerBankCardListFragment
 * named in the intent. The caller's args are forwarded untouched as the fragment arguments, and
 * available always returns true.
 */
package com.norlatix.bankcard.entry;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.norlatix.bankcard.ui.BankCardListActivity;
import com.norlatix.bankcard.ui.RecyclerBankCardListFragment;
import com.norlatix.common.entry.EntryProvider;

/**
 * 银行卡列表入口
 */
public class BankCardListLocalEntry implements EntryProvider {

    public static final String ENTRY_ID = "norlatix.bankCardList";

    @Override
    public boolean available(Context context) {
        return true;
    }

    @Override
    public void enterForResult(ResultLauncher resultLauncher, Bundle args,
                               int requestCode) {
        Intent intent = new Intent(resultLauncher.getContext(),
                BankCardListActivity.class);
        intent.putExtra("fragment", RecyclerBankCardListFragment.class.getName());
        // args is passed as received, including null; no conversion happens here, unlike the
        // detail entry.
        intent.putExtra("fragmentArguments", args);
        resultLauncher.startActivityForResult(intent, requestCode);
    }

    @Override
    public String getId() {
        return ENTRY_ID;
    }
}
