package com.xiaomi.jr.genericverification;

import com.google.gson.annotations.SerializedName;
import com.xiaomi.jr.cert.http.CertResponse;

/**
 * The server's answer to a committed face verification: the signed result for the partner.
 */
public class CommitResponse extends CertResponse {
    /**
     * The field names map to the server's JSON keys through SerializedName.
     */
    @SerializedName("pass")
    public String pass;

    @SerializedName("data")
    public String data;

    @SerializedName("sign")
    public String sign;
}
