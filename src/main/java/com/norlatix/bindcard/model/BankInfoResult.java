/*
 * Reads a card's type name, bank name and bank logo address from a response's nested "data"
 * object, after the base class has parsed the response.
 */
package com.norlatix.bindcard.model;

import com.norlatix.common.error.PaymentException;
import com.norlatix.common.http.NorlatixResponse;

import org.json.JSONObject;

public class BankInfoResult extends NorlatixResponse {

    public String mType;

    public String mName;

    public String mBankIconUrl;

    @Override
    protected void doParse(JSONObject data) throws PaymentException {
        super.doParse(data);
        if (isSuccess()) {
            JSONObject body = data.optJSONObject("data");
            // A missing "data" object leaves all three fields null; a missing key inside it gives
            // an empty string.
            if (body != null) {
                mType = body.optString("cardTypeName");
                mName = body.optString("bankName");
                mBankIconUrl = body.optString("bankLogo");
            }
        }
    }

}
