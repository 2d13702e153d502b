package com.norlatix.tsm.model;

import com.google.gson.annotations.SerializedName;

/**
 * Load payload passed as-is to loadNorlatixCard.
 */
public class LoadRequest extends TimeoutRequest {

    @SerializedName("loadInfo")
    public String loadInfo;

}
