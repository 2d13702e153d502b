/*
 * Builds an Intent for CardListActivity that carries CardDetailFragment's class name under
 * "fragment". It also carries a "fragmentArguments" Bundle holding a BankCardInfo parsed from the
 * caller's extras under "bankCard". The activity is started for a result with the caller's
 * requestCode, so the result returns to that launcher.
 */
package com.norlatix.cardlist.entry;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.norlatix.cardlist.data.BankCardInfo;
import com.norlatix.cardlist.ui.CardDetailFragment;
import com.norlatix.cardlist.ui.CardListActivity;
import com.norlatix.common.entry.EntryProvider;
import com.norlatix.common.util.BundleUtils;

import entry.router.annotation.RegisterEntry;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered under a second id so callers using "norlatix.bankCardDetail" reach the same detail
 * screen as CardDetailLocalEntry.
 */
@RegisterEntry(id = OldCardDetailLocalEntry.ENTRY_ID)
public class OldCardDetailLocalEntry implements EntryProvider {

    public static final String ENTRY_ID = "norlatix.bankCardDetail";

    @Override
    public boolean available(Context context) {
        return true;
    }


    @Override
    public void enterForResult(ResultLauncher launcher, Bundle info,
                               int requestCode) {

        Intent intent = new Intent(launcher.getContext(), CardListActivity.class);
        intent.putExtra("fragment", CardDetailFragment.class.getName());
        Bundle fragmentArgs = new Bundle();
        // A null info skips parsing, leaving an empty arguments bundle that is still attached to
        // the Intent.
        if (info != null) {
            JSONObject extraData = BundleUtils.bundleToJson(info);
            try {
                fragmentArgs.putSerializable("bankCard", BankCardInfo.fromJson(extraData));
            } catch (JSONException e) {
                // A JSONException is only logged, tagged "norlatix.bankCardDetail" through
                // getId(), and the detail screen opens without a card.
                Log.d(getId(), "parse card info failed", e);
            }
        }
        intent.putExtra("fragmentArguments", fragmentArgs);
        launcher.startActivityForResult(intent, requestCode);
    }

    @Override
    public String getId() {
        return ENTRY_ID;
    }

}
