/*
 * Parses the outcome of a one-click card bind from a successful response's nested "data" object.
 * It reads a response code and description, a list of pay types, a brief bank card from
 * "cardInfo", and the raw "result" object kept as JSON text. A missing "data" object or a
 * non-object pay type entry is logged and rethrown as ServerException.
 */
package com.norlatix.bindcard.model;

import com.norlatix.common.error.PaymentException;
import com.norlatix.common.error.ServerException;
import com.norlatix.common.http.NorlatixResponse;
import com.norlatix.common.util.WalletLogger;
import com.norlatix.counter.model.BankCard;
import com.norlatix.counter.model.PayType;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OneClickBindResult extends NorlatixResponse {
    private static final String TAG = "OneClickBindCallbackResult";

    public ArrayList<PayType> mPayTypeList;
    public BankCard mBriefBankCard;
    public String mRespCode;
    public String mRespDesc;
    public String mCreditInstallmentResult;

    @Override
    protected void doParse(JSONObject data) throws PaymentException {
        if (isSuccess()) {
            try {
                JSONObject responseBody = data.getJSONObject("data");
                mRespCode = responseBody.optString("respCode");
                mRespDesc = responseBody.optString("respDesc");

                JSONArray payTypeListObject = responseBody.optJSONArray("payTypeList");
                // The list is always created, so it is empty rather than null when "payTypeList"
                // is absent.
                mPayTypeList = new ArrayList<PayType>();
                if (payTypeListObject != null) {
                    for (int i = 0; i < payTypeListObject.length(); ++i) {
                        // Each pay type also receives its position in the array.
                        PayType payType = PayType.createFromJson(payTypeListObject.getJSONObject(i), i);
                        mPayTypeList.add(payType);
                    }
                }

                mBriefBankCard = BankCard.fromJson(responseBody.optJSONObject("cardInfo"));

                JSONObject resultObject = responseBody.optJSONObject("result");
                if (resultObject != null) {
                    // Stored as a string, so callers get the result in serialized JSON form; it
                    // stays null when "result" is absent.
                    mCreditInstallmentResult = resultObject.toString();
                }
            } catch (JSONException e) {
                WalletLogger.debug(TAG, "invalid result : " + e.getMessage(), e);
                throw new ServerException(e);
            }
        }
    }
}
