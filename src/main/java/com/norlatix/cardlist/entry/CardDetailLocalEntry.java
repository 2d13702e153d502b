/*
 * Opens the card detail screen for this entry id. enterForResult starts CardListActivity for a
 * result and names CardDetailFragment as the fragment to host. The caller's Bundle is converted to
 * JSON, then to a BankCardInfo, and placed in that fragment's arguments.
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
 * The annotation registers the class under ENTRY_ID, the same value getId returns.
 */
@RegisterEntry(id = CardDetailLocalEntry.ENTRY_ID)
public class CardDetailLocalEntry implements EntryProvider {

    public static final String ENTRY_ID = "norlatix.cardDetail";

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
        // With a null info, fragmentArgs stays empty but is still attached, so the activity always
        // receives a fragmentArguments bundle.
        if (info != null) {
            JSONObject extraData = BundleUtils.bundleToJson(info);
            try {
                fragmentArgs.putSerializable("bankCard", BankCardInfo.fromJson(extraData));
            } catch (JSONException e) {
                // A parse failure is only logged, with the entry id as tag, and the screen still
                // opens without a bankCard argument.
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
