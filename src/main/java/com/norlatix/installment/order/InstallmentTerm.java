/*
 * One installment option: the term count, the total, fee and per-term amounts, their display
 * texts, and the coupon and activity data. parseTerm builds it by hand from a JSON object. It uses
 * the same key names that the SerializedName annotations declare for Gson. equals compares only
 * the amounts and the two per-term texts.
 */
package com.norlatix.installment.order;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.norlatix.common.error.ServerException;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InstallmentTerm implements Serializable {
    /**
     * term数
     */
    @SerializedName("term")
    public int mTerm;

    /**
     * 总费用
     */
    @SerializedName("total")
    public long mTotal;

    /**
     * 总手续费
     */
    @SerializedName("fee")
    public long mFee;

    /**
     * 每期应还款
     */
    @SerializedName("each")
    public long mEachPay;

    /**
     * 每期应还描述
     */
    @SerializedName("eachDesc")
    public String mEachDesc;

    /**
     * 手续费描述
     */
    @SerializedName("eachFeeDesc")
    public String mEachFeeDesc;

    /**
     * 总费用描述
     */
    @SerializedName("totalDesc")
    public String mTotalDesc;

    /**
     * 卡券支持提示语
     */
    @SerializedName(InstallmentKeys.tipKey)
    public String mTip;
    /**
     * 是否被选中
     */
    @SerializedName(InstallmentKeys.selectedKey)
    public boolean mSelected;

    /**
     * 绑定的卡券Id
     */
    @SerializedName("couponId")
    public String mCouponId;

    /**
     * 这个term参与的活动信息
     */
    @SerializedName(InstallmentKeys.termActivityInfoKey)
    public String mTermActivityInfo;

    @SerializedName(InstallmentKeys.freeFeeDescKey)
    public String mFreeFeeDesc;

    @SerializedName(InstallmentKeys.reduceDescKey)
    public String mReduceDesc;

    /**
     * Stays 0 when reduceAmount is missing or not a number, since optLong falls back to 0.
     */
    @SerializedName(InstallmentKeys.reduceAmountKey)
    public long mReduceAmount;

    /**
     * Has no SerializedName, so a Gson mapping would use the field name; parseTerm fills it from
     * reduceCouponList.
     */
    public ArrayList<Integer> mReduceCouponList = new ArrayList<Integer>();

    /**
     * term, total, fee and each are required: a missing or non-numeric value throws JSONException,
     * rethrown as ServerException, so the method either returns a filled term or throws.
     */
    public static InstallmentTerm parseTerm(JSONObject json) throws ServerException {
        InstallmentTerm term;
        try {
            term = new InstallmentTerm();
            term.mTerm = json.getInt("term");
            term.mTotal = json.getLong("total");
            term.mFee = json.getLong("fee");
            term.mEachPay = json.getLong("each");
            term.mEachDesc = json.optString("eachDesc");
            term.mEachFeeDesc = json.optString("eachFeeDesc");
            term.mTotalDesc = json.optString("totalDesc");
            term.mTip = json.optString(InstallmentKeys.tipKey);
            // A missing selected flag reads as false.
            term.mSelected = json.optBoolean(InstallmentKeys.selectedKey);
            // The other optString calls also give an empty string for an absent key; here the
            // default is written out.
            term.mCouponId = json.optString("couponId", "");
            term.mTermActivityInfo = json.optString(InstallmentKeys.termActivityInfoKey);

            // A JSON null would come back from optString as the text "null", so it reads as "".
            term.mFreeFeeDesc = json.isNull(InstallmentKeys.freeFeeDescKey) ? ""
                    : json.optString(InstallmentKeys.freeFeeDescKey);
            term.mReduceDesc = json.isNull(InstallmentKeys.reduceDescKey) ? ""
                    : json.optString(InstallmentKeys.reduceDescKey);
            term.mReduceAmount = json.optLong(InstallmentKeys.reduceAmountKey);
            JSONArray reduceCouponArray = json.optJSONArray(InstallmentKeys.reduceCouponListKey);
            term.mReduceCouponList.clear();
            if (reduceCouponArray != null && reduceCouponArray.length() > 0) {
                for (int i = 0; i < reduceCouponArray.length(); ++i) {
                    // Indices are kept exactly as given, negatives included, unlike the index list
                    // parsed in InstallmentPayType, which drops them.
                    int index = reduceCouponArray.getInt(i);
                    term.mReduceCouponList.add(index);
                }
            }
        } catch (JSONException e) {
            throw new ServerException(e);
        }
        return term;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (!(o instanceof InstallmentTerm)) {
            return false;
        }

        InstallmentTerm term = (InstallmentTerm)o;
        // Example: two 6-term options with equal amounts and texts but different couponId, tip or
        // selected flag compare equal.
        return (mTerm == term.mTerm
                && mFee == term.mFee
                && mEachPay == term.mEachPay
                && mTotal == term.mTotal
                && TextUtils.equals(term.mEachDesc, mEachDesc)
                && TextUtils.equals(term.mEachFeeDesc, mEachFeeDesc));
    }
}
