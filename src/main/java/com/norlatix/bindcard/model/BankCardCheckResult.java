/*
 * Parses the card-check reply. On success it keeps the notify text; on a failure that carries a
 * buttonEntry, it throws IdentityNeedHelpStatus with that entry and the error description.
 */
package com.norlatix.bindcard.model;

import com.norlatix.common.entry.Entry;
import com.norlatix.common.entry.EntryFactory;
import com.norlatix.common.error.PaymentException;
import com.norlatix.common.error.ServerException;
import com.norlatix.common.http.NorlatixResponse;
import com.norlatix.wallet.error.IdentityNeedHelpStatus;

import org.json.JSONException;
import org.json.JSONObject;

public class BankCardCheckResult extends NorlatixResponse {

    public String mNotifyContent;

    @Override
    protected void doParse(JSONObject json) throws PaymentException {
        try {
            if (isSuccess()) {
                // optString yields an empty string rather than null when notify is missing.
                mNotifyContent = json.optString(BindCardConstants.NOTIFY);
            } else {
                JSONObject entry = json.optJSONObject("buttonEntry");
                if (entry != null) {
                    // Once buttonEntry is present, its nested entry object is required, and a
                    // JSONException becomes ServerException; a failure without buttonEntry returns
                    // without throwing.
                    entry = entry.getJSONObject("entry");
                    Entry buttonEntry = EntryFactory.fromJson(entry);
                    throw new IdentityNeedHelpStatus(buttonEntry, getErrorDesc());
                }
            }
        } catch (JSONException e) {
            throw new ServerException(e);
        }
    }
}
