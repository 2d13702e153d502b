/*
 * Gson-mapped request body: strings delta, image and imageEnv plus an integer threshold, each
 * under the JSON key matching its field name.
 */
package com.xiaomi.jr.facepp;

import com.google.gson.annotations.SerializedName;

public class VerificationRequest {
    @SerializedName("delta")
    public String delta;

    @SerializedName("image")
    public String image;

    @SerializedName("imageEnv")
    public String imageEnv;

    @SerializedName("threshold")
    public int threshold;

    public VerificationRequest() {
    }
}
