/*
 * Certification status mapped by Gson: an id and an integer status code.
 */
package com.xiaomi.jr.loanverification;

import com.google.gson.annotations.SerializedName;

public class CertStatusResult {
    @SerializedName("certId")
    public String certId;
    @SerializedName("status")
    public int status;
}
