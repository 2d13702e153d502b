/*
 * Gson model of a doPay answer; the presenter reads the password-error title, description and
 * input flag for error 2010003, and tailNo for error 3000002.
 */
package com.norlatix.codepay.model;

import com.google.gson.annotations.SerializedName;
import com.xiaomi.jr.http.response.BaseResponse;

public class PayErrorResult extends BaseResponse {

    @SerializedName("passErrTitle")
    public String mPassErrTitle;

    @SerializedName("passErrDesc")
    public String mPassErrDesc;

    @SerializedName("passCanInput")
    public boolean mPassCanInput;

    @SerializedName("tailNo")
    public String mTailNo;

    @SerializedName("tradeId")
    public String mTradeId;
}
