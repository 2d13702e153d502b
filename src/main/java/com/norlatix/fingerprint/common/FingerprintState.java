package com.norlatix.fingerprint.common;

import com.norlatix.fingerprint.R;

/**
 * Lists the fingerprint verification states, each pairing a hint string with a text color
 * resource. The no-match, failed and invalid states use the warning color, and the other states
 * use the secondary text color.
 */
public enum FingerprintState {
    STATE_IDENTIFY_INIT(R.string.norlatix_verify_fp_hint, R.color.airstar_text_second_color),
    STATE_IDENTIFY_START(R.string.norlatix_fingerprint_state_start, R.color.airstar_text_second_color),
    STATE_IDENTIFY_SUCCESS(R.string.norlatix_fingerprint_state_identify_success, R.color.airstar_text_second_color),
    STATE_IDENTIFY_NOMATCH(R.string.norlatix_fingerprint_state_identify_error, R.color.airstar_color_warning),
    STATE_IDENTIFY_FAILED(R.string.norlatix_fingerprint_state_identify_failed, R.color.airstar_color_warning),
    STATE_FINGERPRINT_INVALID(R.string.norlatix_fingerprint_state_invalid, R.color.airstar_color_warning);

    private int mColorResId;
    private int mDescriptionId;
    private String mErrMsg;

    FingerprintState(int description, int colorResid) {
        mDescriptionId = description;
        mColorResId = colorResid;
    }

    public int getColorResId() {
        return mColorResId;
    }

    public int getDescriptionResId() {
        return mDescriptionId;
    }

    public String getErrorMessage() {
        return mErrMsg;
    }

    /**
     * Each constant is one shared instance, so the message stays on it until it is set again and
     * every holder of the constant sees it. Returns the same constant so the call can be chained.
     */
    public FingerprintState setErrorMessage(String errMsg) {
        this.mErrMsg = errMsg;
        return this;
    }
}
