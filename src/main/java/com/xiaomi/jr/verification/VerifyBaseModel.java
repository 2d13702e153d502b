package com.xiaomi.jr.verification;

import com.google.gson.annotations.SerializedName;

/**
 * What every verification result carries: the server's error code and description.
 */
public class VerifyBaseModel {
    /**
     * "code" and "desc" are the JSON names, so renaming the fields keeps the wire format.
     */
    @SerializedName("code")
    public int code;

    @SerializedName("desc")
    public String desc;
}
