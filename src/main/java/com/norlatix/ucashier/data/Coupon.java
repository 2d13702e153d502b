/*
 * Holds one coupon read from a JSON object by fromJson, the only place its fields are set.
 */
package com.norlatix.ucashier.data;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 优惠券
 */
public class Coupon implements Serializable {

    private String couponId;

    //优惠信息展示
    private String couponMsg;

    //优惠信息扩展字段
    private String couponMsgExt;

    /**
     * Read with optLong, so it is 0 when the key is absent or not numeric.
     */
    private long couponAmount;

    //优惠券校验状态
    private String checkStatus;

    public String getCheckStatus() {
        return checkStatus;
    }

    public long getCouponAmount() {
        return couponAmount;
    }

    public String getCouponId() {
        return couponId;
    }

    public String getCouponMsg() {
        return couponMsg;
    }

    public String getCouponMsgExt() {
        return couponMsgExt;
    }

    /**
     * couponId and couponMsg are required and throw JSONException when missing; the other three
     * fall back to an empty string or 0. The keys are literals here, and they match
     * UCashierKeys.COUPON_ID and CHECK_STATUS only by value.
     */
    public static Coupon fromJson(JSONObject json) throws JSONException {
        if (json == null) {
            return null;
        }
        Coupon c = new Coupon();
        c.couponId = json.getString("couponId");
        c.couponMsg = json.getString("couponMsg");
        c.couponMsgExt = json.optString("couponMsgExt");
        c.couponAmount = json.optLong("couponAmount");
        c.checkStatus = json.optString("checkStatus");
        return c;
    }
}
