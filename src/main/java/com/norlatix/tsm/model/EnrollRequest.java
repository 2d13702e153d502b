package com.norlatix.tsm.model;

import com.google.gson.annotations.SerializedName;

/**
 * Enrollment payload passed as-is to addNorlatix.
 */
public class EnrollRequest extends TimeoutRequest {

    @SerializedName("enrollInfo")
    public String enrollInfo;
}
