/*
 * Serializable holder for the text of the order, coupon and extra rows, plus coupon selectability,
 * coupon-list arguments and a combination coupon list. Most setters return this, so the
 * CounterUtils builders can chain them. The has-methods decide whether a row has anything to show.
 */
package com.norlatix.counter.checkout;

import android.os.Bundle;
import android.text.TextUtils;

import com.norlatix.counter.model.Coupon;

import java.io.Serializable;
import java.util.ArrayList;

public class PayDisplayInfo implements Serializable {

    private String orderTitle;
    private String orderValue;

    /**
     * Defaults to true; CounterUtils replaces it with the inverse of couponChangeable only when a
     * coupon is present.
     */
    private boolean couponSelectable = true;
    private String couponTitle;
    private String couponValue;
    private Bundle couponListArgs;

    private String extraTitle;
    private String extraValue;

    private ArrayList<Coupon> combinationCouponList;

    public PayDisplayInfo setCouponTitle(String title) {
        couponTitle = title;
        return this;
    }

    public PayDisplayInfo setCouponValue(String value) {
        couponValue = value;
        return this;
    }

    public String getCouponTitle() {
        return couponTitle;
    }

    public String getCouponValue() {
        return couponValue;
    }

    public PayDisplayInfo setOrderTitle(String title) {
        orderTitle = title;
        return this;
    }

    public PayDisplayInfo setOrderValue(String value) {
        orderValue = value;
        return this;
    }

    public String getOrderTitle() {
        return orderTitle;
    }

    public String getOrderValue() {
        return orderValue;
    }

    /**
     * False for both a null and an empty list.
     */
    public boolean hasCombinationCoupons() {
        return combinationCouponList != null && combinationCouponList.size() > 0;
    }

    /**
     * A row counts only when both its title and value are non-empty. Fields never set stay null
     * and count as empty, just like the empty strings CounterUtils sets to hide a row.
     */
    public boolean hasCouponInfo() {
        return !TextUtils.isEmpty(couponTitle) && !TextUtils.isEmpty(couponValue);
    }

    public boolean hasExtraInfo() {
        return !TextUtils.isEmpty(extraTitle) && !TextUtils.isEmpty(extraValue);
    }

    public boolean isCouponSelectable() {
        return couponSelectable;
    }

    public PayDisplayInfo setCouponSelectable(boolean selectable) {
        couponSelectable = selectable;
        return this;
    }

    public Bundle getCouponListArgs() {
        return couponListArgs;
    }

    public PayDisplayInfo setExtraTitle(String title) {
        extraTitle = title;
        return this;
    }

    public PayDisplayInfo setExtraValue(String value) {
        extraValue = value;
        return this;
    }

    public String getExtraTitle() {
        return extraTitle;
    }

    public String getExtraValue() {
        return extraValue;
    }

    public PayDisplayInfo setCouponListArgs(Bundle couponListArgs) {
        this.couponListArgs = couponListArgs;
        return this;
    }

    public ArrayList<Coupon> getCombinationCouponList() {
        return combinationCouponList;
    }

    /**
     * Unlike the other setters, this one returns void, so it cannot be part of a chain.
     */
    public void setCombinationCouponList(
            ArrayList<Coupon> combinationCouponList) {
        this.combinationCouponList = combinationCouponList;
    }
}
