/*
 * Reads the tail number that a failed response carries under code 3000002 into mTailNum; success
 * and other codes set nothing.
 */
package com.norlatix.wallet.api;

import android.text.TextUtils;

import com.norlatix.common.error.PaymentException;
import com.norlatix.common.error.ServerException;
import com.norlatix.common.http.NorlatixResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class TailNumCheckTask extends NorlatixResponse {
    public String mTailNum;

    @Override
    protected void doParse(JSONObject response) throws PaymentException {
        super.doParse(response);
        if (!isSuccess() && getErrorCode() == 3000002) {
            JSONObject data = response;
            String tailNum = null;
            try {
                tailNum = data.getString("tailNo");
            } catch (JSONException e) {
                throw new ServerException();
            }
            // A missing "tailNo" and an empty one both end in a ServerException without a message.
            if (TextUtils.isEmpty(tailNum)) {
                throw new ServerException();
            }
            mTailNum = tailNum;
        }
    }
}
