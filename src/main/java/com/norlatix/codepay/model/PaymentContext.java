package com.norlatix.codepay.model;

import com.google.gson.annotations.SerializedName;
import com.xiaomi.jr.http.response.BaseResponse;

/**
 * Reply to queryPaymentContext: the process and trade parameters of a code scanned at a shop.
 */
public class PaymentContext extends BaseResponse {
    /**
     * These two fields are what the confirm step receives as "processId" and "params".
     */
    @SerializedName("processId")
    public String mProcessId;

    @SerializedName("tradeParams")
    public TradeParams mTradeParams;
}
