/*
 * Carries a response's retention activity data, with the Gson JSON names bound explicitly through
 * SerializedName.
 */
package com.norlatix.counter.model;

import com.google.gson.annotations.SerializedName;
import com.norlatix.common.http.NorlatixResponse;

import java.io.Serializable;

public class RetainActivityInfo extends NorlatixResponse implements Serializable {
    @SerializedName("needRetain")
    public boolean needRetain;
    @SerializedName("actImgUrl")
    public String actImgUrl;
    @SerializedName("retainActId")
    public String retainActId;
    @SerializedName("actDesc")
    public String actDesc;
    @SerializedName("postButtonText")
    public String postButtonText;
    @SerializedName("maxCouponInfo")
    public CouponDesc maxCouponInfo;

    @Override
    protected RetainActivityInfo clone() {
        // Builds a new instance field by field. maxCouponInfo is assigned by reference, so the
        // copy and the original share one CouponDesc, and fields inherited from NorlatixResponse
        // keep their defaults.
        RetainActivityInfo info = new RetainActivityInfo();
        info.needRetain = needRetain;
        info.retainActId = retainActId;
        info.actDesc = actDesc;
        info.actImgUrl = actImgUrl;
        info.maxCouponInfo = maxCouponInfo;
        info.postButtonText = postButtonText;
        return info;
    }
}
