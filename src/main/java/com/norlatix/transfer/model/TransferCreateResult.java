/*
 * Result of creating a transfer, filled from the JSON keys named in the @SerializedName
 * annotations: transfer id, announcement text and marketing discount.
 */
package com.norlatix.transfer.model;

import com.google.gson.annotations.SerializedName;
import com.norlatix.common.http.NorlatixResponse;
import com.norlatix.counter.checkout.Discount;

public class TransferCreateResult extends NorlatixResponse {
    @SerializedName("transferId")
    public String mTransferId;
    @SerializedName("announcement")
    public String mAnnouncement;
    // 营销信息
    @SerializedName("discountInfo")
    public Discount mDiscountInfo;
}
