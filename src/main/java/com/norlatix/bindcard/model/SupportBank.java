/*
 * Represents one bank offered for card binding, with its id, names, logo, card types, coupon,
 * certificate types and agreements. parseBanks builds the list from a "supportBanks" array.
 * mIsMore is never read from JSON and changes only through setMore.
 */
package com.norlatix.bindcard.model;

import com.norlatix.common.error.ServerException;
import com.norlatix.counter.model.Agreement;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SupportBank implements Serializable {
    private String mBankId;
    private String mBankName;
    private String mCardTypes;
    private String mShortBankName;
    private String mBankLogo;
    private String mCouponDesc;
    private String mCouponId;
    private ArrayList<CertType> mCertTypeList;
    private boolean mIsMore;

    private ArrayList<Agreement> mAgreements;

    public ArrayList<Agreement> getAgreements() {
        return mAgreements;
    }

    public String getBankId() {
        return mBankId;
    }

    public String getBankLogo() {
        return mBankLogo;
    }

    public String getBankName() {
        return mBankName;
    }

    public String getCardTypes() {
        return mCardTypes;
    }

    public ArrayList<CertType> getCertTypeList() {
        return mCertTypeList;
    }

    public String getCouponDesc() {
        return mCouponDesc;
    }

    public String getCouponId() {
        return mCouponId;
    }

    public String getShortBankName() {
        return mShortBankName;
    }

    public boolean isMore() {
        return mIsMore;
    }

    public void setMore(boolean more) {
        mIsMore = more;
    }

    public static ArrayList<SupportBank> parseBanks(JSONObject data) throws ServerException {
        // Returns an empty list when "supportBanks" is missing or empty.
        ArrayList<SupportBank> supportBanks = new ArrayList<SupportBank>();

        try {
            JSONArray supportBanksInfo = data.optJSONArray("supportBanks");
            if (supportBanksInfo != null && supportBanksInfo.length() > 0) {
                for (int i = 0; i < supportBanksInfo.length(); i++) {
                    // Each entry needs bankId, cardTypes, bankName, shortBankName and bankLogo; a
                    // missing one throws, which aborts the whole list rather than skipping that
                    // bank.
                    JSONObject bankObject = supportBanksInfo.getJSONObject(i);
                    SupportBank bank = new SupportBank();
                    bank.mBankId = bankObject.getString("bankId");
                    bank.mCardTypes = bankObject.getString("cardTypes");
                    // Certificate types are parsed from the bank's own entry. A "certTypeList"
                    // item lacking a type or name throws ServerException directly, while a missing
                    // list gives an empty one.
                    bank.mCertTypeList = CertType.parseCertTypes(bankObject);
                    bank.mBankName = bankObject.getString("bankName");
                    bank.mShortBankName = bankObject.getString("shortBankName");
                    bank.mBankLogo = bankObject.getString("bankLogo");
                    // Coupon description and id are optional and default to empty strings.
                    bank.mCouponDesc = bankObject.optString("couponDesc");
                    bank.mCouponId = bankObject.optString("couponId");

                    bank.mAgreements = Agreement.parseListFromJson(bankObject);
                    supportBanks.add(bank);
                }
            }

        } catch (JSONException e) {
            // JSON errors are wrapped here, while a ServerException from CertType passes through
            // unchanged.
            throw new ServerException(e);
        }

        return supportBanks;
    }
}
