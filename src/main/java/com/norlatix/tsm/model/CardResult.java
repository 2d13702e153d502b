package com.norlatix.tsm.model;

import com.google.gson.annotations.SerializedName;

/**
 * Result of a call to the tsm service
 */
public class CardResult {
    /**
     * Integer.MIN_VALUE means no code was received; 0 means success.
     */
    @SerializedName("resultCode")
    public int resultCode = Integer.MIN_VALUE;

    @SerializedName("resultMsg")
    public String resultMsg = "";

    @SerializedName("extra")
    public String extra;

}
