package com.xiaomi.jr.personaldata.provider;

import com.google.gson.annotations.SerializedName;

/**
 * The user's authorization of personal-data uploads: the data types the user allowed.
 */
public class PersonalData {
    /**
     * Gson leaves this null when "types" is absent, and the uploader then uploads nothing.
     */
    @SerializedName("types")
    public int[] authorizedTypes;
}
