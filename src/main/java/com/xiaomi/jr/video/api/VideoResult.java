/*
 * Gson model that holds the one string read from the JSON result field.
 */
package com.xiaomi.jr.video.api;

import com.google.gson.annotations.SerializedName;

public class VideoResult {
    @SerializedName("result")
    public String result;
}
