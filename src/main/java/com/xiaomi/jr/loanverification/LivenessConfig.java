/*
 * Liveness settings mapped by Gson: an integer face provider code and a license string.
 */
package com.xiaomi.jr.loanverification;

import com.google.gson.annotations.SerializedName;

public class LivenessConfig {
    @SerializedName("faceProvider")
    public int faceProvider;

    @SerializedName("license")
    public String license;
}
