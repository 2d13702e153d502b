package com.norlatix.counter.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents discounts parsed from the "disCountList" array of a server response, each with an id,
 * title, optional summary, checked and modifiable flags, and a long value. The copy constructor
 * clones all six fields, so a copy can be edited without touching the original's fields.
 */
public class Discount implements Serializable {
    public String mId;
    public String mTitle;
    public String mSummary; // may be null
    public boolean mIsChecked;
    public boolean mCanModify;
    public long mDiscountValue;

    public Discount() {
    }

    public Discount(Discount discount) {
        mId = discount.mId;
        mTitle = discount.mTitle;
        mSummary = discount.mSummary;
        mIsChecked = discount.mIsChecked;
        mCanModify = discount.mCanModify;
        mDiscountValue = discount.mDiscountValue;
    }

    /**
     * A null object yields null. id and title are required and throw JSONException when missing;
     * the rest fall back, summary to an empty string, both flags to true and the value to 0.
     */
    private static Discount parseFromJson(JSONObject jsonObject) throws JSONException {
        Discount result = null;
        if (jsonObject != null) {
            result = new Discount();
            result.mId = jsonObject.getString("id");
            result.mTitle = jsonObject.getString("title");
            result.mSummary = jsonObject.optString("summary");
            result.mIsChecked = jsonObject.optBoolean("isChecked", true);
            // The server's canCancel key fills mCanModify.
            result.mCanModify = jsonObject.optBoolean("canCancel", true);
            result.mDiscountValue = jsonObject.optLong("value", 0);
        }

        return result;
    }

    public static ArrayList<Discount> parseListFromJson(JSONObject jsonObject)
            throws JSONException {
        ArrayList<Discount> discountList = new ArrayList<Discount>();

        // Unlike the Agreement and Coupon parsers, JSONException propagates unwrapped; a missing
        // array gives an empty list and a non-object element aborts the whole parse.
        JSONArray array = jsonObject.optJSONArray("disCountList");
        if (array != null) {
            int length = array.length();
            Discount discount;
            for (int i = 0; i < length; ++i) {
                discount = parseFromJson(array.getJSONObject(i));
                if (discount != null) {
                    discountList.add(discount);
                }
            }
        }

        return discountList;
    }
}
