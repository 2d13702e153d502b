/*
 * Result of choosing a card. A successful response must carry non-empty responseData and may carry
 * a pageInfo object describing the chosen card. A failed one goes to WalletErrorDispatcher.
 */
package com.norlatix.autopay.data;

import android.text.TextUtils;

import com.norlatix.common.error.PaymentException;
import com.norlatix.common.error.ServerException;
import com.norlatix.common.http.NorlatixResponse;
import com.norlatix.wallet.error.WalletErrorDispatcher;

import org.json.JSONException;
import org.json.JSONObject;

public class ChooseBankCardResponse extends NorlatixResponse {
    public String mResponseData;
    public String mTitle;
    public String mBankName; // 卡片相关信息
    public int mCardType;
    public String mTailNum;
    /**
     * True only when the response had pageInfo, meaning mTitle, mBankName, mCardType and mTailNum
     * were filled.
     */
    public boolean mShowResult;

    @Override
    protected void doParse(JSONObject resp) throws PaymentException {
        super.doParse(resp);
        if (isSuccess()) {
            try {
                // getString throws when the key is missing, and that is turned into
                // ServerException.
                mResponseData = resp.getString("responseData");
            } catch (JSONException e) {
                throw new ServerException(e);
            }
            if (TextUtils.isEmpty(mResponseData)) {
                throw new ServerException("RxPartnerChooseBankCardTask response data is empty");
            }

            // Once pageInfo is present, all four of title, bankName, cardType and tailNo are
            // required; one missing key fails the whole parse.
            if (resp.has(AutoPayConstants.PAGE_INFO_KEY)) {
                mShowResult = true;
                try {
                    JSONObject pageInfo = resp.getJSONObject(AutoPayConstants.PAGE_INFO_KEY);
                    mTitle = pageInfo.getString("title");
                    mBankName = pageInfo.getString("bankName");
                    mCardType = pageInfo.getInt("cardType");
                    mTailNum = pageInfo.getString("tailNo");

                } catch (JSONException e) {
                    throw new ServerException(e);
                }
            } else {
                mShowResult = false;
            }
        } else {
            WalletErrorDispatcher.dispatchError(getErrorCode(), getErrorDesc(), resp);
        }
    }
}
