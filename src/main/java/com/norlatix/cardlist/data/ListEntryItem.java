/*
 * Holds one operational row with an icon, title, summary and Entry, parsed from an element of the
 * operational array.
 */
package com.norlatix.cardlist.data;

import com.norlatix.common.error.PaymentException;
import com.norlatix.common.error.ServerException;
import com.norlatix.common.entry.Entry;
import com.norlatix.common.entry.EntryFactory;
import com.norlatix.common.util.WalletLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class ListEntryItem implements CardListItem {
    private String iconUrl;
    private String title;
    private String summary;
    private Entry entry;

    /**
     * Returns null for a null object. iconUrl and title are required, and a missing one is logged
     * and rethrown as ServerException. summary defaults to an empty string, and entry comes from
     * EntryFactory with whatever optJSONObject returned, possibly null.
     */
    public static ListEntryItem fromJson(JSONObject json) throws PaymentException {
        if (json == null) {
            return null;
        }
        try {
            ListEntryItem result = new ListEntryItem();
            result.iconUrl = json.getString("iconUrl");
            result.title = json.getString("title");
            result.summary = json.optString("summary");
            result.entry = EntryFactory.fromJson(json.optJSONObject("entry"));
            return result;
        } catch (JSONException e) {
            WalletLogger.debug("parse", "parse bank card list entry item failed.", e);
            throw new ServerException(e);
        }
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getSummary() {
        return summary;
    }

    public String getTitle() {
        return title;
    }

    public Entry getEntry() {
        return entry;
    }

    @Override
    public int getType() {
        return TYPE_ENTRY;
    }
}
