/*
 * Gson model extending VerifyBaseModel. Its fields map to the JSON keys partnerId, data, pass and
 * sign.
 */
package com.xiaomi.jr.verification.token;

import com.google.gson.annotations.SerializedName;
import com.xiaomi.jr.verification.VerifyBaseModel;

public class VerifyRequest extends VerifyBaseModel {

    /**
     * 合作方ID
     */
    @SerializedName("partnerId")
    public String partnerId;

    @SerializedName("data")
    public String data;

    @SerializedName("pass")
    public String pass;

    @SerializedName("sign")
    public String sign;
}
