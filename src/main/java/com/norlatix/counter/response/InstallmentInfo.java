/*
 * Response for applyMijinTerm that holds a term Entry plus a title, description and button text,
 * all filled by doParse and read through getters.
 */
package com.norlatix.counter.response;

import com.norlatix.common.entry.Entry;
import com.norlatix.common.entry.EntryFactory;
import com.norlatix.common.error.PaymentException;
import com.norlatix.common.http.NorlatixResponse;

import org.json.JSONObject;

/**
 * 分期信息
 */
public class InstallmentInfo extends NorlatixResponse {
    private Entry mTermEntry;
    private String mInstallmentDesc;
    private String mInstallmentTitle;
    private String mButtonText;

    public String getButtonText() {
        return this.mButtonText;
    }

    public String getInstallmentDesc() {
        return this.mInstallmentDesc;
    }

    public String getInstallmentTitle() {
        return this.mInstallmentTitle;
    }

    public Entry getTermEntry() {
        return this.mTermEntry;
    }

    @Override
    protected void doParse(JSONObject response) throws PaymentException {
        // Every field is optional: absent strings become empty strings, and an absent termEntry
        // makes optJSONObject pass null straight to EntryFactory.fromJson.
        this.mTermEntry = EntryFactory.fromJson(response.optJSONObject("termEntry"));
        this.mInstallmentDesc = response.optString("installmentDesc");
        this.mInstallmentTitle = response.optString("installmentTitle");
        this.mButtonText = response.optString("buttonText");
    }
}
