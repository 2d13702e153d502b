/*
 * Parses the bank service response into a repay flag and an ordered map from group name to that
 * group's services. doParse walks each group in serviceGroups and builds a BankServiceItem for
 * each item. It keeps only the items whose isAvailable check passes against the application
 * context and stores them under the group name. Callers read both public fields after parsing.
 */
package com.norlatix.cardlist.data;

import com.norlatix.common.error.PaymentException;
import com.norlatix.common.entry.Entry;
import com.norlatix.common.entry.EntryFactory;
import com.norlatix.common.http.NorlatixResponse;
import com.norlatix.common.util.WalletLogger;
import com.norlatix.core.runtime.BundleActivator;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BankServiceResult extends NorlatixResponse {

    private static final String TAG = "BankServiceResult";

    /**
     * Stays false unless a successful response carries supportRepay set to true.
     */
    public boolean mSupportRepay = false; // 可还信用卡

    /**
     * The LinkedHashMap keeps groups in the server's order; a repeated group name replaces the
     * earlier list but keeps the first position.
     */
    public final Map<String, ArrayList<BankServiceItem>> mBankServicesMap =
            new LinkedHashMap<String, ArrayList<BankServiceItem>>();

    @Override
    protected void doParse(JSONObject response) throws PaymentException {
        // A failed response leaves the flag false and the map empty.
        if (!isSuccess()) {
            return;
        }

        try {
            // bankService, serviceGroups, each group's name and items, and each item's main name
            // are required; a missing one throws JSONException and ends parsing.
            JSONObject bankService = response.getJSONObject(CardListConstants.KEY_BANK_SERVICE);
            mSupportRepay = bankService.optBoolean(CardListConstants.KEY_SUPPORT_REPAY, false);
            JSONArray serviceGroups =
                    bankService.getJSONArray(CardListConstants.KEY_SERVICE_GROUPS);

            for (int i = 0; i < serviceGroups.length(); ++i) {
                JSONObject serviceGroup = serviceGroups.getJSONObject(i);
                String name =
                        serviceGroup.getString(CardListConstants.KEY_SERVICE_GROUP_NAME);
                JSONArray serviceItems =
                        serviceGroup.getJSONArray(CardListConstants.KEY_SERVICE_GROUP_ITEMS);
                ArrayList<BankServiceItem> services = new ArrayList<BankServiceItem>();
                for (int j = 0; j < serviceItems.length(); ++j) {
                    JSONObject serviceItem = serviceItems.getJSONObject(j);
                    String primName =
                            serviceItem.getString(CardListConstants.KEY_SERVICE_ITEM_PRIM_NAME);
                    String subName =
                            serviceItem.optString(CardListConstants.KEY_SERVICE_ITEM_SUB_NAME);
                    Entry entry = null;
                    boolean entryPresent = false;
                    // entry is optional, so an item without it gets a null Entry and entryPresent
                    // false, and isAvailable then rejects it.
                    JSONObject entryJson = serviceItem.optJSONObject("entry");
                    if (entryJson != null) {
                        entry = EntryFactory.fromJson(entryJson);
                        entryPresent = true;
                    }
                    BankServiceItem item = new BankServiceItem();
                    item.setServiceName(primName);
                    item.setServiceSubName(subName);
                    item.setEntryPresent(entryPresent);
                    item.setEntry(entry);
                    if (item.isAvailable(BundleActivator.getAppContext())) {
                        services.add(item);
                    } else {
                        WalletLogger.debug(TAG, "entry not available serviceName : "
                                + item.getServiceName());
                    }
                }
                mBankServicesMap.put(name, services);
            }
        } catch (JSONException e) {
            WalletLogger.debug(TAG, "parse json exception.", e);
        }
    }
}
