/*
 * Response of the identity-binding call, read by Gson: the carrier page url plus two string flags,
 * each starting as an empty string.
 */
package com.norlatix.facelive.model;

import com.google.gson.annotations.SerializedName;
import com.norlatix.common.http.NorlatixResponse;

public class EidResult extends NorlatixResponse {
    /**
     * 运营商返回的h5的url字段
     */
    @SerializedName(value = "url")
    public String mUrl = "";

    /**
     * 小米手机号标识
     */
    @SerializedName(value = "isXiaomiMobile")
    public String mIsXiaomiMobile = "";

    /**
     * 小米出卡商标识
     */
    @SerializedName(value = "")
    public String mXiaomiCarrierSn = "";
}
