package com.norlatix.counter.model;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Holds a guide pay type and a protocol title and URL read from server JSON, with checks for two
 * pay-type values.
 */
public class PayGuide implements Serializable {
    public String mGuidePayType;
    public String mProtocolTitle;
    public String mProtocolUrl;

    /**
     * A null object leaves all three fields null; absent keys give empty strings.
     */
    public static PayGuide parseFromJson(JSONObject result) {
        PayGuide payGuide = new PayGuide();
        if (result != null) {
            payGuide.mGuidePayType = result.optString("guidePayType");
            payGuide.mProtocolTitle = result.optString("protocolTitle");
            payGuide.mProtocolUrl = result.optString("protocolUrl");
        }

        return payGuide;
    }

    /**
     * TextUtils.equals accepts null, so a guide parsed from a null object returns false from both
     * checks.
     */
    public boolean isPwdFree() {
        return TextUtils.equals(mGuidePayType, "PWD_FREE");
    }

    public boolean isFingerPrint() {
        return TextUtils.equals(mGuidePayType, "FINGER_PRINT");
    }
}
