/*
 * Represents one wallet card parsed from JSON, together with the coupons attached to it and the
 * index of the chosen coupon. fromJson reads the card fields and resolves each coupon key through
 * a coupon map shared across cards. The selected-coupon getters then look up selectedPosition in
 * that coupon list. The selection and availability flags can be changed after parsing through the
 * setters.
 */
package com.norlatix.ucashier.data;

import android.text.TextUtils;

import com.norlatix.sdk.common.utils.CommonLog;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WalletCard implements Serializable {
    private static final String TAG = "UCashier_WalletSubPT";
    private ArrayList<Coupon> coupons = new ArrayList<>();
    private String bindId;
    private String summary;
    private String cardType;
    private String icon;
    private String specialIconUrl;
    /**
     * fromJson overwrites this with optLong, which yields 0 when the key is absent, so -1 remains
     * only on cards not built by fromJson.
     */
    private long amount = -1;
    private boolean selected;
    private boolean available;

    public int cardItemType = 0;//0 默认
    private int selectedPosition = 0;// default = 0

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public long getSelectedCouponAmount() {
        Coupon couponItem = getSelectedCoupon();
        if (couponItem == null) {
            return 0;
        }
        return couponItem.getCouponAmount();
    }

    public String getIcon() {
        return icon;
    }

    /**
     * Returns null when there are no coupons or selectedPosition is outside the list;
     * getCurrentCoupon performs the same lookup.
     */
    public Coupon getSelectedCoupon() {
        if (!coupons.isEmpty()
                && (selectedPosition >= 0 && selectedPosition < coupons.size())) {
            return coupons.get(selectedPosition);
        }
        return null;
    }

    public Coupon getCurrentCoupon() {
        if (!coupons.isEmpty()
                && (selectedPosition >= 0 && selectedPosition < coupons.size())) {
            return coupons.get(selectedPosition);
        }
        return null;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public String getSpecialIconUrl() {
        return specialIconUrl;
    }

    public String getSummary() {
        return summary;
    }

    public String getCardType() {
        return cardType;
    }

    public String getBindId() {
        return bindId;
    }

    public boolean isAvailable() {
        return available;
    }

    /**
     * Compares bindId with a literal string; a null bindId matches neither this check nor
     * isTypeZero.
     */
    public boolean isTypeOne() {
        return TextUtils.equals(getBindId(), "1");
    }

    public boolean isTypeZero() {
        return TextUtils.equals(getBindId(), "0");
    }

    public boolean isSelected() {
        return selected;
    }

    public long getAmount() {
        return amount;
    }

    public ArrayList<Coupon> getCoupons() {
        return coupons;
    }

    public static WalletCard fromJson(JSONObject json, JSONObject couponInfoMap) throws JSONException {
        if (json == null) {
            return null;
        }
        WalletCard item = new WalletCard();
        // bindId and cardType are required: getString throws JSONException when either is missing,
        // and the exception propagates to the caller instead of the card being skipped.
        item.bindId = json.getString("bindId");
        item.cardType = json.getString("cardType");
        item.summary = json.optString("summary");
        item.icon = json.optString("icon");
        item.specialIconUrl = json.optString("specialIconUrl");
        item.amount = json.optLong("amount");
        // A card counts as available unless the JSON explicitly says otherwise.
        item.available = json.optBoolean("available", true);
        item.selectedPosition = json.optInt("selectedPosition", 0);
        item.cardItemType = json.optInt("cardItemType", 0);
        //解析coupon
        JSONArray couponJsonArray = json.optJSONArray("couponList");
        // couponList holds keys into couponInfoMap, and each key must exist there or getJSONObject
        // throws. If either the array or the map is absent, the card simply has no coupons.
        if (couponJsonArray != null && couponInfoMap != null) {
            int len = couponJsonArray.length();
            for (int i = 0; i < len; i++) {
                Coupon couponItem = Coupon.fromJson(couponInfoMap.getJSONObject(couponJsonArray.getString(i)));
                if (couponItem !=null) {
                    item.coupons.add(couponItem);
                }
            }
        }
        return item;
    }

    /**
     * target must not be null. Returns false whenever this card's bindId is null, even if the
     * target's bindId is also null.
     */
    public  boolean isSameType(WalletCard target) {
        if (bindId == null) {
            CommonLog.d(TAG, "typeId is null");
            return false;
        }
        return TextUtils.equals(bindId, target.getBindId());

    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }
}
