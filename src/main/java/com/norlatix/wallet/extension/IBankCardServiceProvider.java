/*
 * Defines how a bank card is bound within a session and how the outcome comes back through
 * Callback, either as the card alone or with account entries grouped under string keys.
 * AccountEntry holds one entry's display text, an enabled flag and an Entry target, and checks
 * whether that target can be opened on the device.
 */
package com.norlatix.wallet.extension;

import android.content.Context;
import android.content.Intent;

import com.norlatix.common.data.Session;
import com.norlatix.common.entry.Entry;
import com.norlatix.common.util.AppUtils;
import com.norlatix.common.util.WalletLogger;
import com.norlatix.core.runtime.XmlNode;
import com.norlatix.counter.model.BankCard;

import java.util.ArrayList;
import java.util.Map;

public interface IBankCardServiceProvider extends XmlNode {
    String TAG = "IBankCardServiceProvider";

    interface Callback extends XmlNode {
        void onResultWithCards(BankCard bankCard, Map<String, ArrayList<AccountEntry>> accountEntryMap);
        void onResult(BankCard bankCard);
    }

    class AccountEntry {
        public String entryName;
        public String entryDesc;
        public String title;
        public Entry entryData;
        public boolean enabled;

        /**
         * Returns false when there is no entry data and true for every non-APP type without
         * further checks; only APP entries are tested against installed activities.
         */
        public boolean isEntryResolvable(Context context) {
            if (entryData == null) {
                WalletLogger.debug(IBankCardServiceProvider.TAG, "mEntryData is null");
                return false;
            }

            if (entryData.mType != Entry.EntryType.APP) {
                WalletLogger.debug(IBankCardServiceProvider.TAG, "mEntryData.mType is not APP");
                return true;
            } else {
                Intent intent = new Intent(AppUtils.parseIntentUri(entryData.mIntentUri));
                // resolveActivity gives null when no installed activity handles the intent, so an
                // APP entry whose target is not installed reports false.
                return intent.resolveActivity(context.getPackageManager()) != null;
            }
        }
    }

    void bindBankCard(Session session, BankCard bankCard, Callback cb);
}
