/*
 * Holds an order discount amount, summary and extra text, readable through Gson field names or
 * through fromJson. The class is Serializable.
 */
package com.norlatix.counter.checkout;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Discount implements Serializable {
    @SerializedName("amount")
    public long amount;
    @SerializedName("summary")
    public String summary;
    @SerializedName("extra")
    public String extra;

    public static Discount fromJson(JSONObject jsonObject) throws JSONException {
        if (jsonObject == null) {
            return null;
        }
        Discount discount = new Discount();
        // summary is required, because getString throws JSONException when it is absent. amount
        // defaults to 0 and extra to an empty string.
        discount.summary = jsonObject.getString("summary");
        discount.amount = jsonObject.optLong("amount");
        discount.extra = jsonObject.optString("extra");
        // Returns null when there is nothing to show: empty extra and a zero amount.
        if (TextUtils.isEmpty(discount.extra) && discount.amount == 0) {
            return null;
        }
        return discount;
    }
}
