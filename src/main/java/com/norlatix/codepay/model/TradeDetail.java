/*
 * Gson model of one trade's status, result-page flag, summaries and return URL; promotion is typed
 * as Object, so Gson fills it with generic maps, lists or primitives.
 */
package com.norlatix.codepay.model;

import com.google.gson.annotations.SerializedName;

public class TradeDetail {

    @SerializedName("tradeStatus")
    public String mTradeStatus;

    @SerializedName("showResultPage")
    public boolean mShowResultPage;

    @SerializedName("summary")
    public String mSummary;

    @SerializedName("subSummary")
    public String mSubSummary;

    @SerializedName("returnUrl")
    public String mReturnUrl;

    @SerializedName("promotion")
    public Object mResultPromotion;
}
