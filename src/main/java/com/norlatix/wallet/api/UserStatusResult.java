/*
 * Turns a user status JSON response into public fields. After the base parse, and only when
 * isSuccess() is true, six boolean flags and a real-name string are copied out. When that check
 * fails, the fields keep their defaults of false and null.
 */
package com.norlatix.wallet.api;

import com.norlatix.common.error.PaymentException;
import com.norlatix.common.error.ServerException;
import com.norlatix.common.http.NorlatixResponse;
import org.json.JSONException;
import org.json.JSONObject;

public class UserStatusResult extends NorlatixResponse {
    public boolean mIsPassSet;
    public boolean mIsVerified;
    public boolean mIsCardBind;
    public boolean mIsTransfer;
    public boolean mIsFingerBindIdValid;
    public boolean mIsIdVerified;
    public String mIdRealName;

    @Override
    protected void doParse(JSONObject json) throws PaymentException {
        super.doParse(json);

        if (isSuccess()) {
            try {
                // getBoolean throws JSONException when isPassSet is absent or is not a boolean,
                // and that exception is rewrapped as a ServerException. The optional keys below
                // default to false or to an empty string instead.
                mIsPassSet = json.getBoolean(WalletApiKeys.IS_PASS_SET);
                mIsVerified = json.optBoolean(WalletApiKeys.IS_VERIFIED);
                mIsCardBind = json.optBoolean(WalletApiKeys.IS_CARD_BIND);
                mIsTransfer = json.optBoolean(WalletApiKeys.IS_TRANSFER);
                mIsFingerBindIdValid = json.optBoolean(WalletApiKeys.IS_FINGER_BIND_ID_VALID);
                mIsIdVerified = json.optBoolean(WalletApiKeys.IS_ID_VERIFIED);
                mIdRealName = json.optString(WalletApiKeys.ID_REAL_NAME);
            } catch (JSONException e) {
                throw new ServerException(e);
            }
        }
    }
}
