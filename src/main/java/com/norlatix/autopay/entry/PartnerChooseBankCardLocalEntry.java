/*
 * Router entry for choosing a bank card. It requires requestData from the caller, forwards only
 * that value, and starts TranslucentActivity hosting PartnerChooseBankCardFragment for a result.
 */
package com.norlatix.autopay.entry;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.norlatix.autopay.data.AutoPayConstants;
import com.norlatix.autopay.ui.PartnerChooseBankCardFragment;
import com.norlatix.common.entry.EntryProvider;
import com.norlatix.common.ui.pub.TranslucentActivity;

import entry.router.annotation.RegisterEntry;

@RegisterEntry(id = PartnerChooseBankCardLocalEntry.ENTRY_ID, needReturnResult = true)
public class PartnerChooseBankCardLocalEntry implements EntryProvider {
    public static final String ENTRY_ID = "norlatix.partnerChooseBankCard";

    @Override
    public String getId() {
        return ENTRY_ID;
    }

    @Override
    public void enterForResult(ResultLauncher launcher, Bundle data, int requestCode) {
        String requestData = null;
        if (data != null) {
            requestData = data.getString(AutoPayConstants.REQUEST_DATA_KEY);
        }
        Bundle bundle = new Bundle();
        // A null Bundle, a missing key or an empty string all throw IllegalArgumentException here,
        // before any activity starts.
        if (TextUtils.isEmpty(requestData)) {
            throw new IllegalArgumentException("request data is null");
        }
        bundle.putString(AutoPayConstants.REQUEST_DATA_KEY, requestData);
        // Unlike the auto-pay entry, this uses TranslucentActivity rather than
        // TranslucentStatusActivity.
        Intent intent = new Intent(launcher.getContext(), TranslucentActivity.class);
        intent.putExtra("fragment", PartnerChooseBankCardFragment.class.getName());
        intent.putExtra("fragmentArguments", bundle);
        launcher.startActivityForResult(intent, requestCode);
    }

    @Override
    public boolean available(Context context) {
        return true;
    }

}
