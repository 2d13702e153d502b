/*
 * Gson model of the trade-result answer, with mTradeStatus compared against the four STATUS_
 * strings. CodePayConfirmPresenter shows the result page only for TRADE_SUCCESS and treats any
 * other status, WAIT_PAY included, as an error.
 */
package com.norlatix.codepay.model;

import com.google.gson.annotations.SerializedName;
import com.xiaomi.jr.http.response.BaseResponse;

public class TradeStatusResult extends BaseResponse {
    public static final String STATUS_WAIT_PAY = "WAIT_PAY";
    public static final String STATUS_TRADE_SUCCESS = "TRADE_SUCCESS";
    public static final String STATUS_TRADE_CANCEL = "TRADE_CANCEL";
    public static final String STATUS_TRADE_CLOSED = "TRADE_CLOSED";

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
}
