/*
 * Gson-mapped reply to the bind call. It adds the fingerprint bind id to the fields of the common
 * response.
 */
package com.norlatix.fingerprint.api;

import com.google.gson.annotations.SerializedName;
import com.norlatix.common.http.NorlatixResponse;
import com.norlatix.fingerprint.common.FingerprintConstants;

public class FingerBindResponse extends NorlatixResponse {
    @SerializedName(FingerprintConstants.FIELD_FINGER_BIND_ID)
    private String fingerBindId;

    public String getFingerBindId() {
        return fingerBindId;
    }
}
