/*
 * Gson-read face verification response; on success the presenter passes both strings unchanged to
 * onVerifyResult.
 */
package com.norlatix.facelive.model;

import com.google.gson.annotations.SerializedName;
import com.norlatix.common.http.NorlatixResponse;

public class VerifyResult extends NorlatixResponse {
    /**
     * 是否人证匹配
     */
    @SerializedName(value = "pass")
    public String mPass = "";
    /**
     * 人证信息
     */
    @SerializedName(value = "resultDetail")
    public String mResultDetail = "";
}
