/*
 * Holds one installment plan option parsed from a JSON object and compares options by value.
 * fromJson requires term, total, fee and each, and turns a missing or non-numeric one into a
 * ServerException. The text fields fall back to empty strings. opStatus is mapped through
 * TermUserType, which may give null. equals compares the numeric fields, the user type, the title
 * and the summary, and ignores the other text fields.
 */
package com.norlatix.counter.model;

import android.text.TextUtils;

import com.norlatix.common.error.ServerException;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class InstallmentInfo implements Serializable {
    public String mTermTips;
    public String mCornerTips;
    public String mTitle;
    public String mSummary;
    public String mContent;
    public String mTotalDesc;
    public int mTerm;
    public long mTotal;
    public long mFee;
    public long mEachPay;
    public TermUserType mTermUserType;

    public static InstallmentInfo fromJson(JSONObject json) throws ServerException {
        try {
            InstallmentInfo installmentInfo = new InstallmentInfo();
            // A missing opStatus becomes an empty string, which maps to a null type.
            installmentInfo.mTermUserType = TermUserType.getUserType(json.optString("opStatus"));
            // getInt and getLong throw JSONException when the key is missing or not numeric, and
            // the catch below rethrows it as ServerException.
            installmentInfo.mTerm = json.getInt("term");
            installmentInfo.mTotal = json.getLong("total");
            installmentInfo.mFee = json.getLong("fee");
            installmentInfo.mEachPay = json.getLong("each");
            installmentInfo.mContent = json.optString("content");
            // JSON keys differ from field names: eachDesc fills mTitle, eachFeeDesc fills
            // mSummary, and mijinTips fills mTermTips.
            installmentInfo.mTitle = json.optString("eachDesc");
            installmentInfo.mSummary = json.optString("eachFeeDesc");
            installmentInfo.mTotalDesc = json.optString("totalDesc");
            installmentInfo.mCornerTips = json.optString("cornerTips");
            installmentInfo.mTermTips = json.optString("mijinTips");
            return installmentInfo;
        } catch (JSONException e) {
            throw new ServerException(e);
        }
    }

    public enum TermUserType {
        TERM_USER_PAY("P"),
        TERM_USER_BANKCARD("B"),
        TERM_USER_MIFI_SCAN("S");

        private final String mUserType;

        TermUserType(String userType) {
            mUserType = userType;
        }

        /**
         * Matches case-insensitively, so "p" and "P" both give TERM_USER_PAY; empty, null or
         * unknown codes return null.
         */
        public static TermUserType getUserType(String userType) {
            if (!TextUtils.isEmpty(userType)) {
                for (TermUserType type : TermUserType.values()) {
                    if (userType.equalsIgnoreCase(type.mUserType)) {
                        return type;
                    }
                }
            }
            return null;
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof InstallmentInfo)) {
            return false;
        }

        InstallmentInfo info = (InstallmentInfo) obj;
        // Enum types are compared by reference, which is exact for enum constants, and two null
        // types count as equal. TextUtils.equals also treats two null strings as equal.
        return mTerm == info.mTerm &&
                mFee == info.mFee &&
                mEachPay == info.mEachPay &&
                mTotal == info.mTotal &&
                mTermUserType == info.mTermUserType &&
                TextUtils.equals(info.mTitle, mTitle) &&
                TextUtils.equals(info.mSummary, mSummary);
    }
}
