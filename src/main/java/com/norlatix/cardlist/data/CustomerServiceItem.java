/*
 * Builds the customer service row from its JSON object. It falls back to a default web entry for
 * the customer service key when the object or its entry is missing.
 */
package com.norlatix.cardlist.data;

import com.norlatix.common.error.PaymentException;
import com.norlatix.common.entry.Entry;
import com.norlatix.common.entry.EntryFactory;

import org.json.JSONObject;

public class CustomerServiceItem implements CardListItem {
    private static final String DEFAULT_URL = "";
    private Entry entry;
    private String title;

    private static CustomerServiceItem createDefault() {
        CustomerServiceItem item = new CustomerServiceItem();
        Entry entry = EntryFactory.create("norlatix.customerService", Entry.EntryType.WEB);
        entry.mUrl = DEFAULT_URL;
        item.entry = entry;
        return item;
    }

    public Entry getEntry() {
        return entry;
    }

    public String getTitle() {
        return title;
    }

    public void setEntry(Entry entry) {
        this.entry = entry;
    }

    /**
     * A null object gives the default, with a null title. When the object exists but its entry
     * yields null, the parsed title is dropped as well, because the default is returned instead of
     * item.
     */
    public static CustomerServiceItem fromJson(JSONObject json) throws PaymentException {
        CustomerServiceItem item = new CustomerServiceItem();
        if (json == null) {
            return createDefault();
        }
        item.title = json.optString("title");
        item.entry = EntryFactory.fromJson(json.optJSONObject("entry"));
        if (item.entry == null) {
            return createDefault();
        }
        return item;
    }

    @Override
    public int getType() {
        return TYPE_CUSTOMER_SERVICE;
    }
}
