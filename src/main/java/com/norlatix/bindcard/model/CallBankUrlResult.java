/*
 * On a successful response, reads the bank URL and its integer type from the nested "data" object;
 * any missing key, including "data" itself, becomes a ServerException wrapping the JSONException.
 */
package com.norlatix.bindcard.model;

import com.norlatix.common.error.PaymentException;
import com.norlatix.common.error.ServerException;
import com.norlatix.common.http.NorlatixResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class CallBankUrlResult extends NorlatixResponse {

    public String mUrl;

    public int mUrlType;

    @Override
    protected void doParse(JSONObject data) throws PaymentException {
        if (isSuccess()) {
            try {
                JSONObject body = data.getJSONObject("data");
                // Fields are assigned in order, so a missing urlType leaves mUrl already set.
                mUrl = body.getString("callBankUrl");
                mUrlType = body.getInt("urlType");
            } catch (JSONException e) {
                throw new ServerException(e);
            }
        }
    }
}
