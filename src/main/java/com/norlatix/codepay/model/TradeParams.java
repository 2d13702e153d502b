package com.norlatix.codepay.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * The key parameters of one code-pay trade, handed to the confirm page as "params".
 */
public class TradeParams implements Serializable {
    @SerializedName("tradeId")
    public String mTradeId;

    @SerializedName("authCode")
    public String mAuthCode;

    @SerializedName("tradeSummary")
    public String mTradeSummary;

    @SerializedName("tradeAmount")
    public long mTradeAmount;

    @SerializedName("validateType")
    public int mValidateType;

    /**
     * Stays -1 when the reply omits it. Unless some listed type has id -1, getDefaultPayType then
     * falls back to the first entry.
     */
    @SerializedName("defaultPayTypeId")
    public int mDefaultPayTypeId = -1;

    @SerializedName("supportPayTypeList")
    public List<PayType> mSupportPayTypeList;

    /**
     * The pay type whose id is the default one, else the first listed, else null.
     */
    public PayType getDefaultPayType() {
        // A null or empty list gives null.
        if (mSupportPayTypeList == null || mSupportPayTypeList.isEmpty()) {
            return null;
        }
        for (PayType payType : mSupportPayTypeList) {
            if (payType.mPayTypeId == mDefaultPayTypeId) {
                return payType;
            }
        }
        // If no id matches, the first listed type is used.
        return mSupportPayTypeList.get(0);
    }
}
