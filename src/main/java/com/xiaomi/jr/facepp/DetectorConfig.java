/*
 * Gson-mapped detector settings: integer detectorId and qualityThreshold, under JSON keys of the
 * same names.
 */
package com.xiaomi.jr.facepp;

import com.google.gson.annotations.SerializedName;

public class DetectorConfig {
    @SerializedName("detectorId")
    public int detectorId;

    @SerializedName("qualityThreshold")
    public int qualityThreshold;

    public DetectorConfig() {
    }
}
