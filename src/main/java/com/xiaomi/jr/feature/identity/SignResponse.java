/*
 * Holds the timeStamp and sign strings returned by IdentityApi.sign, bound through Gson field
 * names.
 */
package com.xiaomi.jr.feature.identity;

import com.google.gson.annotations.SerializedName;

public class SignResponse {
    @SerializedName("timeStamp")
    public String timeStamp;

    @SerializedName("sign")
    public String sign;
}
