/*
 * Parses a successful face-verify reply, copying partnerId, pass, data and sign from its data
 * object into public fields; a failed reply leaves them null.
 */
package com.norlatix.bindcard.model;

import com.norlatix.common.error.PaymentException;
import com.norlatix.common.error.ServerException;
import com.norlatix.common.http.NorlatixResponse;
import com.norlatix.common.util.WalletLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class FaceVerifyResult extends NorlatixResponse {

    private static final String TAG = FaceVerifyResult.class.getSimpleName();

    public String mPartnerId;
    public String mPass;
    public String mData;
    public String mSign;

    @Override
    protected void doParse(JSONObject json) throws PaymentException {
        if (isSuccess()) {
            JSONObject jsonObject = null;
            try {
                // On success, data must be an object, otherwise the error is logged and rethrown
                // as ServerException; each missing inner field becomes an empty string.
                jsonObject = json.getJSONObject(BindCardConstants.DATA);
                mPartnerId = jsonObject.optString(BindCardConstants.PARTNER_ID2);
                mPass = jsonObject.optString(BindCardConstants.PASS2);
                mData = jsonObject.optString(BindCardConstants.DATA);
                mSign = jsonObject.optString(BindCardConstants.SIGN2);
            } catch (JSONException e) {
                WalletLogger.debug(TAG, "parse data failed", e);
                throw new ServerException(e);
            }
        }
    }
}
