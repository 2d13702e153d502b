package com.norlatix.counter.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Holds one short description string, read from the couponShortDesc key by Gson.
 */
public class CouponDesc implements Serializable {
    @SerializedName("couponShortDesc")
    public String couponShortDesc;//推广优惠券描述
}
