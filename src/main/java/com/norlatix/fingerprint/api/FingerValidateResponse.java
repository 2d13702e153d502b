package com.norlatix.fingerprint.api;

import com.google.gson.annotations.SerializedName;
import com.norlatix.fingerprint.common.FingerprintConstants;

/**
 * Does not extend NorlatixResponse, unlike the bind response. It only reads the validity flag.
 */
public class FingerValidateResponse {
    @SerializedName(FingerprintConstants.FIELD_IS_FINGER_BIND_ID_VALID)
    private boolean isFingerBindIdValid;

    public boolean isFingerBindIdValid() {
        return isFingerBindIdValid;
    }
}
