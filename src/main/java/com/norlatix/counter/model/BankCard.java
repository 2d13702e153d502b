/*
 * Holds one bound bank card as read from the server and can write it back to JSON. fromJson fills
 * the card fields from a JSONObject, falling back to defaults for absent keys, and toJson emits
 * most of them under the same keys. Card types are ints, and isValidCardType accepts only
 * TYPE_DEBIT and TYPE_CREDIT. equals treats two cards as the same when bank name, tail number,
 * type and bind id match. The multi-type ID card flag is set only through its setter, never by
 * fromJson.
 */
package com.norlatix.counter.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bank card model. The mCardType should be one type of "TYPE_CREDIT" or "TYPE_DEBIT" or "TYPE_NONE".
 */
public class BankCard implements Serializable {
    public static final int TYPE_NONE = 0;
    public static final int TYPE_DEBIT = 1;
    public static final int TYPE_CREDIT = 2;
    public static final int TYPE_CREDIT_EXTRA = 2;

    public String mBankName = "";
    public String mCardTypeName = "";
    public String mCardTailNum = "";
    /**
     * Starts at -1, outside all the type constants, so a card not filled by fromJson is neither
     * debit nor a valid type; fromJson replaces it with optInt, which gives 0 (TYPE_NONE) when the
     * key is missing.
     */
    public int mCardType = -1;
    public String mCertType = "";
    public String mBindId = "";
    public String mBankIcon = "";
    public String mBankCardFaceUrl = "";
    public String mBankLogoWithNameUrl = "";
    public String mCoveredName = "";
    public String mCoveredIdCard = "";

    /**
     * These flags have three states: null on a new card or when a credit card's JSON lacks either
     * key, false for every non-credit card, otherwise the server's value.
     */
    public Boolean mNeedCvv2;
    public Boolean mNeedValidPeriod;

    public String mWithdrawPeriod;
    public String mWithdrawLimitHint;
    /**
     * This and mRechargeOnceLimit are read with Long.MAX_VALUE as the default, so a card whose
     * JSON omits a limit gets one that no long amount exceeds.
     */
    public long mWithdrawOnceLimit;
    public String mRechargeLimitHint;
    public long mRechargeOnceLimit;

    public boolean mIsNfcCard;
    public boolean mIsFastCard;

    public String mFontColor;

    public String mAid;

    public String mVirtualCardNum;

    public int mVirtualCcardStatus;

    public boolean mSupportNfcPay; // whether the card supports NFC pay

    // whether multiple ID card types are supported
    public boolean mMutiTypeIDCardSupported = false;

    public String mCardScheme;

    public String mCardSchemeIcon;

    /**
     * A null object returns a card holding only the field initializers, for example mCardType -1
     * and empty strings; the method never returns null.
     */
    public static BankCard fromJson(final JSONObject jsonObject) {
        BankCard bankCard = new BankCard();
        if (jsonObject != null) {
            bankCard.mBankName = jsonObject.optString("bankName");
            bankCard.mCardTypeName = jsonObject.optString("cardTypeName");
            bankCard.mCardType = jsonObject.optInt("cardType");
            bankCard.mCardTailNum = jsonObject.optString("tailNo");
            bankCard.mCertType = jsonObject.optString("certType");
            bankCard.mBindId = jsonObject.optString("bindId");
            bankCard.mBankIcon = jsonObject.optString("imageUrl");
            bankCard.mBankLogoWithNameUrl = jsonObject.optString("bankLogoWithName");
            bankCard.mCardScheme = jsonObject.optString("cardScheme");
            bankCard.mCardSchemeIcon = jsonObject.optString("cardSchemeLogo");
            bankCard.mCoveredName = jsonObject.optString("realName");
            bankCard.mCoveredIdCard = jsonObject.optString("idCard");
            // Only credit cards read the CVV2 and validity flags strictly; getBoolean throws if a
            // key is missing or not boolean-like.
            if (bankCard.mCardType == TYPE_CREDIT) {
                try {
                    bankCard.mNeedCvv2 = jsonObject.getBoolean("needCvv2");
                    bankCard.mNeedValidPeriod = jsonObject.getBoolean("needValidPeriod");
                } catch (JSONException e) {
                    // Either key failing nulls both flags, even when needCvv2 was already read, so
                    // the two stay unknown together.
                    bankCard.mNeedCvv2 = null;
                    bankCard.mNeedValidPeriod = null;
                }
            } else {
                // Debit, none and any other type always get false here, whatever the JSON says.
                bankCard.mNeedCvv2 = Boolean.valueOf(false);
                bankCard.mNeedValidPeriod = Boolean.valueOf(false);
            }
            bankCard.mWithdrawPeriod = jsonObject.optString("withdrawPeriod");
            bankCard.mWithdrawLimitHint = jsonObject.optString("withdrawLimitHint");
            bankCard.mWithdrawOnceLimit = jsonObject.optLong("withdrawOnceLimit", Long.MAX_VALUE);
            bankCard.mRechargeLimitHint = jsonObject.optString("rechargeLimitHint");
            bankCard.mRechargeOnceLimit = jsonObject.optLong("rechargeOnceLimit", Long.MAX_VALUE);

            // Absent NFC and fast-card flags default to false.
            bankCard.mIsNfcCard = jsonObject.optBoolean("isNfcCard", false);
            bankCard.mIsFastCard = jsonObject.optBoolean("isFastCard", false);
            bankCard.mSupportNfcPay = jsonObject
                    .optBoolean("supportNfcPay", false);
            bankCard.mAid = jsonObject.optString("aid");
            bankCard.mVirtualCardNum = jsonObject.optString("virtualCardNumber");
            bankCard.mVirtualCcardStatus = jsonObject.optInt("vcStatus");

            bankCard.mBankCardFaceUrl = jsonObject.optString("cardArt");
            bankCard.mFontColor = jsonObject.optString("fontColor");
        }
        return bankCard;
    }

    public boolean isMultiTypeIdCardSupported() {
        return mMutiTypeIDCardSupported;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if(!(o instanceof BankCard)) {
            return false;
        }

        BankCard other = (BankCard)o;
        // Identity is bank name, tail number, card type and bind id only. Example: two cards with
        // the same bank, tail "1234", type 1 and bind id but different mAid or limits compare
        // equal.
        if (!mBankName.equals(other.mBankName) ||
                !mCardTailNum.equals(other.mCardTailNum) ||
                (mCardType != other.mCardType) ||
                !mBindId.equals(other.mBindId)) {
            return false;
        }

        return true;
    }

    /**
     * Writes most fields back under the keys fromJson reads. bankLogoWithName, fontColor and the
     * multi-type flag are not written, so they do not survive a round trip. The bank icon and a
     * card level of 0 (none known) also go under the keys the card detail page reads.
     */
    public static JSONObject toJson(BankCard bankCard) throws JSONException {
        JSONObject object = new JSONObject();
        object.put("bankName", bankCard.mBankName);
        object.put("cardTypeName", bankCard.mCardTypeName);
        object.put("cardType", bankCard.mCardType);
        object.put("tailNo", bankCard.mCardTailNum);
        object.put("certType", bankCard.mCertType);
        object.put("bindId", bankCard.mBindId);
        object.put("imageUrl", bankCard.mBankIcon);
        object.put("logoUrl", bankCard.mBankIcon);
        object.put("cardLevel", 0);
        object.put("realName", bankCard.mCoveredName);
        object.put("idCard", bankCard.mCoveredIdCard);
        // A null flag, as left for a credit card missing the keys, makes put remove the key, so a
        // credit card read back from this object gets null flags again.
        object.put("needCvv2", bankCard.mNeedCvv2);
        object.put("needValidPeriod", bankCard.mNeedValidPeriod);

        object.put("withdrawPeriod", bankCard.mWithdrawPeriod);
        object.put("withdrawLimitHint", bankCard.mWithdrawLimitHint);
        // The Long.MAX_VALUE defaults are written as they are, so fromJson reads the same limits
        // back.
        object.put("withdrawOnceLimit", bankCard.mWithdrawOnceLimit);
        object.put("rechargeLimitHint", bankCard.mRechargeLimitHint);
        object.put("rechargeOnceLimit", bankCard.mRechargeOnceLimit);

        object.put("isNfcCard", bankCard.mIsNfcCard);
        object.put("isFastCard", bankCard.mIsFastCard);
        object.put("supportNfcPay", bankCard.mSupportNfcPay);
        object.put("aid", bankCard.mAid);

        object.put("virtualCardNumber", bankCard.mVirtualCardNum);
        object.put("vcStatus", bankCard.mVirtualCcardStatus);
        object.put("cardArt", bankCard.mBankCardFaceUrl);

        object.put("cardScheme", bankCard.mCardScheme);
        object.put("cardSchemeLogo", bankCard.mCardSchemeIcon);
        return object;
    }

    public boolean isDebitCard() {
        // True only for type 1; credit, none and the initial -1 all give false.
        return mCardType == TYPE_DEBIT;
    }

    public void setMultiTypeIdCardSupported(boolean isSupport) {
        mMutiTypeIDCardSupported = isSupport;
    }

    public static boolean isValidCardType(int cardType) {
        // TYPE_NONE, the initial -1 and any other int are rejected; TYPE_CREDIT_EXTRA shares the
        // value 2, so it passes too.
        return cardType == TYPE_DEBIT || cardType == TYPE_CREDIT;
    }
}
