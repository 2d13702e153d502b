/*
 * Router entry that opens the auto-pay screen for a result. It copies four known values from the
 * caller's Bundle into fresh fragment arguments. It then starts TranslucentStatusActivity hosting
 * PartnerAutoPayFragment under the caller's request code. available() always returns true.
 */
package com.norlatix.autopay.entry;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.norlatix.autopay.data.AutoPayConstants;
import com.norlatix.autopay.ui.PartnerAutoPayFragment;
import com.norlatix.common.entry.EntryProvider;
import com.norlatix.common.ui.pub.TranslucentStatusActivity;

import entry.router.annotation.RegisterEntry;

@RegisterEntry(id = PartnerAutoPayLocalEntry.ENTRY_ID, needReturnResult = true)
public class PartnerAutoPayLocalEntry implements EntryProvider {
    public static final String ENTRY_ID = "norlatix.partnerAutoPay";

    @Override
    public String getId() {
        return ENTRY_ID;
    }

    @Override
    public void enterForResult(ResultLauncher launcher, Bundle data, int requestCode) {
        // Values stay null when no Bundle is given, and any other keys in the caller's Bundle are
        // not forwarded.
        String merchantName = null;
        String goodsName = null;
        String requestData = null;
        String cancelName = null;
        if (data != null) {
            requestData = data.getString(AutoPayConstants.REQUEST_DATA_KEY);
            merchantName = data.getString(AutoPayConstants.MERCHANT_NAME_KEY);
            // Defaults to an empty string when the key is absent or maps to null, but stays null
            // when data itself is null.
            cancelName = data.getString(AutoPayConstants.CANCEL_MERCHANT_NAME_KEY, "");
            goodsName = data.getString(AutoPayConstants.GOODS_NAME_KEY);
        }
        Bundle bundle = new Bundle();
        bundle.putString(AutoPayConstants.REQUEST_DATA_KEY, requestData);
        bundle.putString(AutoPayConstants.MERCHANT_NAME_KEY, merchantName);
        bundle.putString(AutoPayConstants.CANCEL_MERCHANT_NAME_KEY, cancelName);
        bundle.putString(AutoPayConstants.GOODS_NAME_KEY, goodsName);
        Intent intent = new Intent(launcher.getContext(), TranslucentStatusActivity.class);
        // The host activity learns which fragment to create, by class name, and which arguments to
        // give it through these two extras.
        intent.putExtra("fragment", PartnerAutoPayFragment.class.getName());
        intent.putExtra("fragmentArguments", bundle);
        launcher.startActivityForResult(intent, requestCode);
    }


    @Override
    public boolean available(Context context) {
        return true;
    }

}
