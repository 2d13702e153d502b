/*
 * Opens the bank card detail screen: the caller's Bundle is turned into JSON, then into a
 * BankCard, which travels as the "bankCard" argument of BankCardDetailFragment hosted in
 * CommonActivity. available always returns true, so this entry is offered everywhere.
 */
package com.norlatix.bankcard.entry;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.norlatix.bankcard.ui.BankCardDetailFragment;
import com.norlatix.common.entry.EntryProvider;
import com.norlatix.common.ui.pub.CommonActivity;
import com.norlatix.common.util.BundleUtils;
import com.norlatix.counter.model.BankCard;

/**
 * 银行卡详情入口
 */
public class BankCardDetailLocalEntry implements EntryProvider {

    public static final String ENTRY_ID = "norlatix.bankCardDetail";

    @Override
    public boolean available(Context context) {
        return true;
    }

    @Override
    public void enterForResult(ResultLauncher resultLauncher, Bundle args,
                               int requestCode) {
        Intent intent = new Intent(resultLauncher.getContext(), CommonActivity.class);
        intent.putExtra("fragment", BankCardDetailFragment.class.getName());

        Bundle fragmentArguments = new Bundle();
        // When args is null or BankCard.fromJson returns null, an empty argument bundle is still
        // sent, and BankCardDetailFragment.handleArguments then throws because "bankCard" is
        // missing.
        if (args != null) {
            BankCard bankCard = BankCard.fromJson(BundleUtils.bundleToJson(args));
            if (bankCard != null) {
                fragmentArguments.putSerializable("bankCard", bankCard);
            }
        }
        intent.putExtra("fragmentArguments", fragmentArguments);

        resultLauncher.startActivityForResult(intent, requestCode);
    }

    @Override
    public String getId() {
        return ENTRY_ID;
    }
}
