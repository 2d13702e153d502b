/*
 * Models the items of a coupon choice list: real coupons parsed from server JSON, plus a no-use
 * row and a "+" separator row built locally from resource strings. Each item carries an index, and
 * findByIndex looks items up by it; local rows get TYPE_NONE - 1 so they sit below the accepted
 * range and can never be found. parseSupportCouponList reads a separate list of supported
 * integers.
 */
package com.norlatix.counter.model;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.norlatix.common.error.ServerException;
import com.norlatix.wallet.platform.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Coupon implements Serializable {
    /**
     * Coupon id given to the no-use row, distinct from any id set by parseFromJson only as far as
     * the server never sends this value.
     */
    public static final String NO_USE_ID = "no_use";

    // lowest valid coupon index
    public static final int TYPE_NONE = 0;

    /**
     * Local rows use TYPE_NORMAL and parsed coupons TYPE_COUPON; isCoupon is true only for the
     * latter.
     */
    private static final int TYPE_NORMAL = 1;
    private static final int TYPE_COUPON = 2;

    @SerializedName("couponValue")
    private long mValue;

    @SerializedName("majorName")
    private String mMajorName;

    @SerializedName("simpleName")
    private String mSimpleName;

    @SerializedName("validDate")
    private String mValidDateStr; // Date time string

    @SerializedName("couponId")
    private String mCouponId; // coupon id

    private int mType;

    /**
     * Zero (TYPE_NONE) until setIndex is called; parseFromJson never sets it.
     */
    private int mIndex;

    private Coupon(int type) {
        mType = type;
    }

    public void setIndex(int index) {
        mIndex = index;
    }

    public int getIndex() {
        return mIndex;
    }

    public String getMajorName() {
        return mMajorName;
    }

    public String getSimpleName() {
        return mSimpleName;
    }

    public String getValidDate() {
        return mValidDateStr;
    }

    public long getValue() {
        return mValue;
    }

    public boolean isCoupon() {
        return mType == TYPE_COUPON;
    }

    public String getCouponId() {
        return mCouponId;
    }

    public static ArrayList<Integer> parseSupportCouponList(JSONObject jsonObject)
            throws ServerException {
        try {
            JSONArray array = jsonObject.optJSONArray("supportCouponList");
            ArrayList<Integer> couponSet = new ArrayList<Integer>();
            int length = 0;
            // A missing or empty array gives an empty list; length is assigned inside the
            // condition so the loop reuses it.
            if (array != null && (length = array.length()) > 0) {
                for (int i = 0; i < length; ++i) {
                    // getInt throws for a non-numeric entry, which fails the whole list as a
                    // ServerException.
                    couponSet.add(array.getInt(i));
                }
            }

            return couponSet;
        } catch (JSONException e) {
            throw new ServerException(e);
        }
    }

    public static Coupon parseFromJson(JSONObject jsonObject)
            throws ServerException {
        // Every parsed object becomes TYPE_COUPON; a null object returns one with value 0, null
        // strings and index 0 instead of failing.
        Coupon result = new Coupon(TYPE_COUPON);
        if (jsonObject != null) {
            try {
                // All five keys are required, and a missing one aborts the parse with a
                // ServerException.
                result.mValue = jsonObject.getLong("couponValue");
                result.mMajorName =  jsonObject.getString("majorName");
                result.mSimpleName = jsonObject.getString("simpleName");
                result.mValidDateStr = jsonObject.getString("validDate");
                result.mCouponId = jsonObject.getString("couponId");
            } catch (JSONException e) {
                throw new ServerException(e);
            }
        }
        return result;
    }

    public static Coupon createNoUseCoupon(Context context) {
        Coupon coupon = new Coupon(TYPE_NORMAL);
        coupon.mCouponId = NO_USE_ID;
        coupon.mSimpleName = context.getString(R.string.norlatix_choose_coupon_guild);
        coupon.mMajorName = context.getString(R.string.norlatix_choose_coupon_no_use);
        coupon.mValue = 0;
        // TYPE_NONE - 1, that is -1, keeps this row outside the range findByIndex accepts.
        coupon.mIndex = TYPE_NONE - 1;
        return coupon;
    }

    /**
     * The "+" row placed between two coupons of a combination; it is not a coupon and, like the
     * no-use item, has index TYPE_NONE - 1.
     */
    public static Coupon createAddItem(Context context) {
        Coupon coupon = new Coupon(TYPE_NORMAL);
        coupon.mIndex = TYPE_NONE - 1;
        return coupon;
    }

    public static Coupon findByIndex(List<Coupon> coupons, int index) {
        // Example: index -1, the no-use or add row, throws here before any search.
        if (index < TYPE_NONE) {
            throw new IllegalStateException(
                    "coupon index should be larger than or equal with " + TYPE_NONE);
        }

        // Linear scan returning the first match, so a duplicate index shadows later items; no
        // match falls through to the throw below.
        for (Coupon coupon : coupons) {
            if (coupon.getIndex() == index) {
                return coupon;
            }
        }

        //Should not reach here!
        throw new IllegalStateException("illegal coupon index");
    }
}
