/*
 * Timeout base for requests; zero or negative selects the 60-second default.
 */
package com.norlatix.tsm.model;

import com.google.gson.annotations.SerializedName;

public class TimeoutRequest {

    @SerializedName("timeoutMillis")
    public long timeoutMillis;
}
