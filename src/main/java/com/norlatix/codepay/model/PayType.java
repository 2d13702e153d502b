package com.norlatix.codepay.model;

import com.google.gson.annotations.SerializedName;
import com.norlatix.counter.model.Agreement;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One way to pay a code payment (balance or a bound card), as the server lists it.
 */
public class PayType implements Serializable {
    /**
     * Serializable so pay types can travel in bundles. Screens match them by this id, not by
     * object.
     */
    @SerializedName("payTypeId")
    public int mPayTypeId;

    @SerializedName("summary")
    public String mSummary;

    @SerializedName("subSummary")
    public String mSubSummary;

    @SerializedName("tips")
    public String mTips;

    @SerializedName("agreements")
    public ArrayList<Agreement> mAgreements;
}
