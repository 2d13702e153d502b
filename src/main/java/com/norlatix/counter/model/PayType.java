/*
 * One payment option offered at checkout. It is parsed from server JSON and kept Serializable so
 * it can be cached or passed between screens. createFromJson fills the common fields through
 * parseFields, then reads extra fields chosen by the payType string, and falls back to a
 * client-made id when the server sent none. The is* predicates compare payType with the constants,
 * and the three term variants also check the installment user type. equals compares by type alone
 * for most kinds, adds the card for bank cards and the installment info for term payments.
 */
package com.norlatix.counter.model;

import android.text.TextUtils;

import com.norlatix.common.error.ServerException;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PayType implements Serializable {
    public static final String TYPE_BALANCE = "BANLANCE";
    public static final String TYPE_BANKCARD = "BANKCARD";
    public static final String TYPE_BINDCARD = "BINDCARD";
    public static final String TYPE_MIJIN_TERM = "MIJINTERM";
    public static final String TYPE_TERM_GROUP = "TERMGROUP";
    public static final String TYPE_CREDIT_INSTALLMENT = "CREDITINSTALLMENT";
    public static final String TYPE_CREDIT_INSTALLMENT_BIND = "CREDITINSTALLMENTBIND";

    public static final String FLAG_ENABLED = "1";

    public String mContentHint;
    public String mContentHintUrl;
    public String mLogoUrl;
    public String mPayTip;
    public String mPayType;
    public String mPayTypeFlag;
    public String mPayTypeId;
    public boolean mAvailable;
    public boolean mIsLastUse;
    public boolean mNeedPassword;
    public boolean mNeedVerifyIDCard;
    /**
     * Starts non-null so getBankCardBindId and equals can read it. parseFields replaces it only
     * for BANKCARD and BINDCARD.
     */
    public BankCard mBankCard = new BankCard();
    public ArrayList<Integer> mSupportCouponList;
    public CardLimitType mSupportBindCardType;
    public ArrayList<Discount> mBindCardDisCountList;
    public ArrayList<Agreement> mAgreements;
    public boolean mIsOneClickBind;
    public boolean mForceSelectCoupon;
    public int mForceCouponIndex;

    /**
     * Filled only for balance options, and required there.
     */
    public long mBalance;
    public InstallmentInfo mTermPayType;
    /**
     * Stays at -1 after parsing when the server sends no discount price.
     */
    public long mDiscountPrice;

    public PayType() {
    }

    /**
     * Returns the card's bind id only for BANKCARD options; any other type returns null, even if a
     * card is set.
     */
    public String getBankCardBindId() {
        return TextUtils.equals(mPayType, TYPE_BANKCARD) ? mBankCard.mBindId : null;
    }

    public String getTitle() {
        return null;
    }

    public String getSubtitle() {
        return null;
    }

    /**
     * Returns -1 for an empty list. It relies on the list having been set, as parseFields does.
     */
    public int getFirstSupportCoupon() {
        return mSupportCouponList.isEmpty() ? -1 : mSupportCouponList.get(0);
    }

    public boolean isCreditInstallment() {
        return TextUtils.equals(mPayType, TYPE_CREDIT_INSTALLMENT);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PayType)) return false;

        PayType payType = (PayType) o;
        if (isBalance() || isBindCard() || isTermGroup() || isCreditInstallment()
                || isCreditInstallmentBind()) {
            return TextUtils.equals(mPayType, payType.mPayType);
        } else if (isBankCard()) {
            return mPayType.equals(payType.mPayType) && mBankCard.equals(payType.mBankCard);
        }
        return isMijinTerm() && mPayType.equals(payType.mPayType)
                && mTermPayType.equals(payType.mTermPayType);
    }

    public boolean isCreditInstallmentBind() {
        return TextUtils.equals(mPayType, TYPE_CREDIT_INSTALLMENT_BIND);
    }

    public boolean isBalance() {
        return TextUtils.equals(mPayType, TYPE_BALANCE);
    }

    public boolean isBankCard() {
        return TextUtils.equals(mPayType, TYPE_BANKCARD);
    }

    public boolean isBindCard() {
        return TextUtils.equals(mPayType, TYPE_BINDCARD);
    }

    public boolean isMijinTerm() {
        return TextUtils.equals(mPayType, TYPE_MIJIN_TERM);
    }

    // 是否是我们支持的payType
    public boolean isSupported() {
        return isBindCard() || isBankCard() || isBalance() || isMijinTerm() || isTermGroup()
                || isTermPay() || isTermBankCard() || isTermMifiScan()
                || isCreditInstallment() || isCreditInstallmentBind();
    }

    public boolean isTermGroup() {
        return TextUtils.equals(mPayType, TYPE_TERM_GROUP);
    }

    /**
     * The term predicates read mTermPayType, which parseFields sets for MIJINTERM options.
     */
    public boolean isTermBankCard() {
        return isMijinTerm()
                && mTermPayType.mTermUserType == InstallmentInfo.TermUserType.TERM_USER_BANKCARD;
    }

    public boolean isTermPay() {
        return isMijinTerm()
                && mTermPayType.mTermUserType == InstallmentInfo.TermUserType.TERM_USER_PAY;
    }

    public boolean isTermMifiScan() {
        return isMijinTerm() && mTermPayType.mTermUserType
                == InstallmentInfo.TermUserType.TERM_USER_MIFI_SCAN;
    }

    /**
     * An empty bindId leaves an empty option with a null type. Otherwise it becomes a bank card
     * option holding only the bind id.
     */
    public PayType(String bindId) {
        if (TextUtils.isEmpty(bindId)) {
            return;
        }
        mPayType = TYPE_BANKCARD;
        mBankCard = new BankCard();
        mBankCard.mBindId = bindId;
    }

    /**
     * Does nothing when either argument is null. A missing payType or isAvailable, or a missing
     * balance on a balance option, raises a JSONException, which is rethrown as ServerException.
     * Optional fields fall back to defaults, for example needPayPass true, isLastUse false and
     * forceCoupon -1.
     */
    public static void parseFields(JSONObject json, PayType payType) throws ServerException {
        if (json == null || payType == null) return;
        try {
            payType.mPayTypeId = json.optString("payTypeId");
            payType.mPayType = json.getString("payType");
            payType.mAvailable = json.getBoolean("isAvailable");
            payType.mLogoUrl = json.optString("imageUrl");
            payType.mPayTip = json.optString("payTip");
            payType.mContentHint = json.optString("contentHint");
            payType.mContentHintUrl = json.optString("contentHintUrl");
            payType.mNeedPassword = json.optBoolean("needPayPass", true);
            payType.mIsLastUse = json.optBoolean("isLastUse", false);
            payType.mDiscountPrice = json.optLong("discountPrice", -1);
            payType.mAgreements = Agreement.parseListFromJson(json);
            payType.mNeedVerifyIDCard = json.optBoolean("needVerifyIDCard", false);

            if (TextUtils.equals(payType.mPayType, TYPE_BANKCARD)) {
                payType.mBankCard = BankCard.fromJson(json);
                payType.mIsOneClickBind = json.optBoolean("isOneClickBind", false);
            } else if (TextUtils.equals(payType.mPayType, TYPE_BALANCE)) {
                payType.mBalance = json.getLong("balance");
            } else if (TextUtils.equals(payType.mPayType, TYPE_BINDCARD)) {
                payType.mSupportBindCardType = CardLimitType.parseFromJson(json);
                payType.mBindCardDisCountList = Discount.parseListFromJson(json);
                payType.mPayTypeFlag = json.optString("payTypeFlag");
                payType.mBankCard = BankCard.fromJson(json);
            } else if (TextUtils.equals(payType.mPayType, TYPE_MIJIN_TERM)) {
                payType.mTermPayType = InstallmentInfo.fromJson(json);
            } else if (payType.isCreditInstallment() || payType.isCreditInstallmentBind()) {
                payType.mBindCardDisCountList = Discount.parseListFromJson(json);
                payType.parseExtra(json);
            }

            // Coupon support and forced-coupon fields are read for every type, after the
            // type-specific branch.
            payType.mSupportCouponList = Coupon.parseSupportCouponList(json);
            payType.mForceSelectCoupon = json.optBoolean("forceSelectCoupon", false);
            payType.mForceCouponIndex = json.optInt("forceCoupon", -1);
        } catch (JSONException e) {
            throw new ServerException(e);
        }
    }

    /**
     * Hook for subclasses to read extra fields. It does nothing here and is reached only for
     * credit installment types.
     */
    protected void parseExtra(JSONObject json) throws ServerException { }

    /**
     * createOrder only matters when the server omits payTypeId. For example, createOrder 3 with no
     * payTypeId gives the id client_3, which keeps options unique within one parse.
     */
    public static PayType createFromJson(JSONObject json, int createOrder) throws ServerException {
        PayType payType = new PayType();
        parseFields(json, payType);
        if (TextUtils.isEmpty(payType.mPayTypeId)) {
            payType.mPayTypeId = "client_" + createOrder;
        }
        return payType;
    }
}
