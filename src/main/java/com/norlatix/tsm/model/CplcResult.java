package com.norlatix.tsm.model;

import com.google.gson.annotations.SerializedName;

/**
 * Object used to get card data from tsm service
 */
public class CplcResult extends CardResult {

    /**
     * Stays "" unless the service call succeeds.
     */
    @SerializedName("cplc")
    public String cplc = "";
}
