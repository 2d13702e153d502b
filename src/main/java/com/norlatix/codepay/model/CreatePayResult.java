/*
 * Gson model of the code-pay creation answer, on top of BaseResponse; mDefaultPayTypeId stays -1
 * when the JSON leaves defaultPayTypeId out.
 */
package com.norlatix.codepay.model;

import com.google.gson.annotations.SerializedName;
import com.xiaomi.jr.http.response.BaseResponse;

import java.util.List;

public class CreatePayResult extends BaseResponse {
    @SerializedName("defaultPayTypeId")
    public int mDefaultPayTypeId = -1;

    @SerializedName("needToBindCard")
    public boolean mNeedToBindCard;

    @SerializedName("payTypeList")
    public List<PayType> mPayTypeList;

    @SerializedName("codePayUuid")
    public String mCodePayUuid;

}
