/*
 * Parses the bank service response into a repay flag and an ordered map from service group name to
 * that group's service entries. On a successful response, each group's items become AccountEntry
 * objects, and only items whose entry resolves in the app context are kept. A JSON error stops
 * parsing and is only logged. The map then holds just the groups completed before the failure, and
 * no exception reaches the caller.
 */
package com.norlatix.bankcard.data;

import com.norlatix.common.entry.Entry;
import com.norlatix.common.entry.EntryFactory;
import com.norlatix.common.error.PaymentException;
import com.norlatix.common.http.NorlatixResponse;
import com.norlatix.common.util.WalletLogger;
import com.norlatix.core.runtime.BundleActivator;
import com.norlatix.wallet.extension.IBankCardServiceProvider;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BankServicesResult extends NorlatixResponse {
    private static final String TAG = "BankServiceResult";

    public boolean mSupportRepay = false;
    /**
     * Insertion-ordered, so groups keep their order from the JSON array; a repeated group name
     * replaces the earlier list but keeps the earlier position.
     */
    public final Map<String, ArrayList<IBankCardServiceProvider.AccountEntry>> mBankServicesMap =
            new LinkedHashMap<>();

    @Override
    protected void doParse(JSONObject resultObj) throws PaymentException {
        if (isSuccess()) {
            try {
                JSONObject bankServiceObj = resultObj.getJSONObject(BankServiceConstants.KEY_BANK_SERVICE);
                // optBoolean with a false default means a missing or non-boolean flag reads as no
                // repay support.
                mSupportRepay = bankServiceObj.optBoolean(BankServiceConstants.KEY_SUPPORT_REPAY, false);

                JSONArray groupArray = bankServiceObj.getJSONArray(
                        BankServiceConstants.KEY_SERVICE_GROUPS);
                for (int j = 0; j < groupArray.length(); j++) {
                    JSONObject groupObj = groupArray.getJSONObject(j);
                    // getString and getJSONArray throw on a missing key. That ends parsing of this
                    // group and every later group, and the current group's items are never stored.
                    String name = groupObj.getString(BankServiceConstants.KEY_SERVICE_GROUP_NAME);
                    JSONArray itemArray = groupObj.getJSONArray(
                            BankServiceConstants.KEY_SERVICE_GROUP_ITEMS);

                    ArrayList<IBankCardServiceProvider.AccountEntry> entries = new ArrayList<IBankCardServiceProvider.AccountEntry>();
                    for (int k = 0; k < itemArray.length(); k++) {
                        JSONObject itemObj = itemArray.getJSONObject(k);
                        String serviceName = itemObj.getString(
                                BankServiceConstants.KEY_SERVICE_ITEM_PRIM_NAME);
                        String serviceDesc = itemObj.optString(
                                BankServiceConstants.KEY_SERVICE_ITEM_SUB_NAME);

                        Entry item = null;
                        boolean status = false;
                        // A missing "entry" leaves the item disabled with no entry data.
                        JSONObject serviceEntry = itemObj.optJSONObject("entry");
                        if (serviceEntry != null) {
                            item = EntryFactory.fromJson(serviceEntry);
                            status = true;
                        }
                        IBankCardServiceProvider.AccountEntry bankCardEntry = new IBankCardServiceProvider.AccountEntry();
                        bankCardEntry.title = serviceName;
                        bankCardEntry.entryDesc = serviceDesc;
                        bankCardEntry.enabled = status;
                        bankCardEntry.entryData = item;
                        // Filtering happens per item, so a group whose items all fail the check is
                        // still stored, with an empty list.
                        if (bankCardEntry.isEntryResolvable(BundleActivator.getAppContext())) {
                            entries.add(bankCardEntry);
                        } else {
                            WalletLogger.debug(TAG, "entry not available serviceName : " + serviceName);
                        }

                    }
                    mBankServicesMap.put(name, entries);
                }
            } catch (JSONException e) {
                WalletLogger.debug(TAG, "parse json exception.", e);
            }
        }
    }
}
