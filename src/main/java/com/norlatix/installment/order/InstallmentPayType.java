/*
 * One installment-capable pay type with its InstallmentTerm choices and the selected term.
 * parseExtra, overriding PayType, runs the base parse and then fills the card and activity fields,
 * builds mTerms and picks a term. setSelectedPos, getSelectedTerm, getSubtitle and
 * getSelectedTermNumber all share mSelectedPos. getSelectedTerm clamps mSelectedPos, and the two
 * display methods read through it. A row built only with setFeeEntryData and setFeeTitle carries a
 * fee entry instead of terms.
 */
package com.norlatix.installment.order;

import android.text.TextUtils;
import android.util.Log;

import com.norlatix.common.entry.Entry;
import com.norlatix.common.error.ServerException;
import com.norlatix.common.util.WalletLogger;
import com.norlatix.counter.model.PayType;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InstallmentPayType extends PayType {

    private static final String logTag = "installment_payType";

    private static final String termsKey = "terms";

    public String mBindId;
    public String mBankId;
    public String mLogoUrl;
    public String mTitle;
    public String mActivityInfo;
    public String mInterestAllowActInfo;
    public String mSelTerReActInfo;
    public String mMaxInstallNumDesc;
    public String mCardScheme;
    public String mCardSchemeIcon;

    /**
     * -1 means no term chosen yet; parseExtra sets it from selectedTermPos or from the first term
     * flagged selected.
     */
    private int mSelectedPos = -1;

    public ArrayList<Integer> mSelTerReCopIndexList = new ArrayList<Integer>();

    public ArrayList<InstallmentTerm> mTerms = new ArrayList<InstallmentTerm>();

    public Entry mFeeEntryData;
    public String mFeeTitle;

    /**
     * Negative values are ignored and the current choice stays; a value past the end is stored and
     * later reset to 0 by getSelectedTerm.
     */
    public void setSelectedPos(int selectedPos) {
        if (selectedPos >= 0) {
            mSelectedPos = selectedPos;
        }
    }

    @Override
    public String getSubtitle() {
        // getSelectedTerm returns null when there are no terms, and resets an out-of-range
        // mSelectedPos to 0 before reading the list.
        InstallmentTerm selectedTerm = getSelectedTerm();
        if (null == selectedTerm) {
            return "";
        }
        // Example: eachDesc "A" and an empty eachFeeDesc give "A ", and trim drops the trailing
        // space.
        return (selectedTerm.mEachDesc + " " + selectedTerm.mEachFeeDesc).trim();
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    public int getSelectedPos() {
        // Reports 0 for an unset position without writing the field, and does not compare it with
        // the term count.
        return mSelectedPos < 0 ? 0 : mSelectedPos;
    }

    public int getSelectedTermNumber() {
        InstallmentTerm selectedTerm = getSelectedTerm();
        if (selectedTerm == null) {
            return 0;
        }

        return selectedTerm.mTerm;
    }

    public InstallmentTerm getSelectedTerm() {
        if (mTerms.isEmpty()) {
            return null;
        }

        // Clamping writes the field, so reading also fixes the stored choice: with 3 terms and
        // mSelectedPos 5 it becomes 0 and term 0 is returned.
        if (mSelectedPos < 0 || mSelectedPos >= mTerms.size()) {
            mSelectedPos = 0;
        }

        return mTerms.get(mSelectedPos);
    }

    public boolean isCreditInstallment2() {
        return TextUtils.equals(mPayType, "CREDITINSTALLMENT");
    }

    public boolean isCreditInstallmentBind2() {
        return TextUtils.equals(mPayType, "CREDITINSTALLMENTBIND");
    }

    public void setFeeEntryData(Entry feeEntry) {
        mFeeEntryData = feeEntry;
    }

    public void setFeeTitle(String feeTitle) {
        mFeeTitle = feeTitle;
    }

    @Override
    public String getBankCardBindId() {
        return mBindId;
    }

    @Override
    protected void parseExtra(JSONObject json) throws ServerException {
        // The base fields are parsed before the null check, so a null json leaves only this
        // class's fields unset.
        super.parseExtra(json);
        if (json == null) {
            Log.d(logTag, "parse json is null");
            return;
        }

        JSONArray termsArray;
        try {
            mBindId = json.optString("bindId");
            mBankId = json.optString("bankId");
            // imageUrl and payTypeTitle are required and throw when missing; the optString fields
            // default to empty strings.
            mLogoUrl = json.getString("imageUrl");
            mTitle = json.getString("payTypeTitle");
            mActivityInfo = json.optString(InstallmentKeys.activityInfoKey);
            // -1 lets the terms loop below pick the first term flagged selected.
            mSelectedPos = json.optInt("selectedTermPos", -1);
            mInterestAllowActInfo = json.optString(InstallmentKeys.interestAllowActInfoKey);
            mSelTerReActInfo = json.optString(InstallmentKeys.selTerReActInfoKey);
            mMaxInstallNumDesc = json.optString(InstallmentKeys.maxInstallNumDescKey);
            mCardScheme = json.optString("cardScheme");
            mCardSchemeIcon = json.optString("cardSchemeLogo");

            JSONArray indexArray = json.optJSONArray(InstallmentKeys.selTerReCopIndexsKey);
            // A missing array keeps any earlier indices; a present one replaces them, dropping
            // negative entries.
            if (indexArray == null) {
                WalletLogger.debug(logTag, "parse conIndex array is null");
            } else {
                mSelTerReCopIndexList.clear();
                for (int i = 0; i < indexArray.length(); i++) {
                    int conIndex = indexArray.getInt(i);
                    if (conIndex >= 0) {
                        mSelTerReCopIndexList.add(conIndex);
                    }
                }
            }

            termsArray = json.optJSONArray(termsKey);
            if (termsArray == null) {
                Log.d(logTag, "parse terms array is null");
                // Returning here keeps the existing mTerms, and mSelectedPos keeps the value read
                // from selectedTermPos.
                return;
            }
            mTerms.clear();
            for (int i = 0; i < termsArray.length(); i++) {
                InstallmentTerm term = InstallmentTerm.parseTerm(termsArray.getJSONObject(i));
                if (term != null) {
                    mTerms.add(term);
                    // Only the first selected term counts, and only when selectedTermPos was
                    // absent or negative. Example: with no selectedTermPos and terms 1 and 2 both
                    // flagged, mSelectedPos becomes 1.
                    if (mSelectedPos < 0 && term.mSelected) {
                        mSelectedPos = i;
                    }
                } else {
                    Log.d(logTag, "parse term at " + i + " is null");
                }
            }
        } catch (JSONException e) {
            throw new ServerException(e);
        }
    }
}
