/*
 * Collects payment choices through chained setters and turns them into two outputs: toParams
 * builds the request parameter map, and toPayType builds a checkout TradeInfo carrying a pay type
 * key and a validation mode. toParams merges three groups built from the same fields: the pay-type
 * fields, one credential set and the coupon. The credential group and the validation mode each
 * pick the first complete credential set, so filling several sets never sends more than one.
 * Setters may be called in any order, since nothing is read until toParams or toPayType runs.
 */
package com.norlatix.counter.data.request;

import android.text.TextUtils;

import com.norlatix.common.data.Params;
import com.norlatix.common.util.AppUtils;
import com.norlatix.counter.model.PayType;

import debug.check.NullCheck;

public class PayRequestBuilder {
    /**
     * -1 means no term was set, but it is still sent under "term" for Mijin term pay types, so a
     * caller that skips setTerm sends -1.
     */
    private int term = -1;
    private PayType payType;
    private String couponId;
    private String payPassword;
    private String fingerPayPass;
    private String fingerId;
    private String fingerBindId;
    private String smsCaptcha;
    private String cardNo;
    private String validYear;
    private String validMonth;
    /**
     * Read only by getPayTypeKey, where it splits bank card payments into "BindCard" and
     * "BankCard".
     */
    private boolean bindCard = false;
    /**
     * Sent only for term bank card payments; plain bank cards and credit installments take their
     * bind id from the PayType itself.
     */
    private String bindId;

    private Params buildCouponParams() {
        Params params = new Params();
        // The coupon key is always present; a null or empty coupon id is sent as an empty string.
        params.put("couponId", TextUtils.isEmpty(couponId) ? "" : couponId);
        return params;
    }

    private Params buildPayTypeParams() {
        Params params = new Params();
        // With no pay type this group is empty, so toParams then holds only credential and coupon
        // keys.
        if (payType == null) {
            return params;
        }

        params.put("payType", payType.mPayType);
        // The branches are exclusive: a bank card sends its own bind id, a Mijin term sends the
        // term plus, for a term bank card, this builder's bindId, and a credit installment sends
        // the PayType's bind id. Any other type sends only "payType".
        if (payType.isBankCard()) {
            String bankCardBindId = payType.getBankCardBindId();
            NullCheck.checkNotNull(bankCardBindId);
            params.put("bindId", bankCardBindId);
        } else if (payType.isMijinTerm()) {
            params.put("term", term);
            if (payType.isTermBankCard()) {
                NullCheck.checkNotNull(bindId);
                params.put("bindId", bindId);
            }
        } else if (payType.isCreditInstallment()) {
            params.put("bindId", payType.getBankCardBindId());
        }

        return params;
    }

    private Params buildPasswordParams() {
        Params params = new Params();
        // Checked in a fixed priority of pay password, fingerprint, SMS captcha, then card
        // validity, and only the first complete set is added. For example, with both a pay
        // password and an SMS captcha set, only "payPass" is sent.
        if (isPayPassFilled()) {
            params.put("payPass", payPassword);
        } else if (isFingerPayFilled()) {
            params.put("fingerPayPass", fingerPayPass);
            params.put("fingerId", fingerId);
            params.put("fingerBindId", fingerBindId);
        } else if (isSmsCaptchaFilled()) {
            params.put("smsCaptcha", smsCaptcha);
        } else if (isCardValidityFilled()) {
            params.put("cvv2", cardNo);
            params.put("validYear", validYear);
            params.put("validMonth", validMonth);
        }

        return params;
    }

    /**
     * Tests run in this order, so a type that passes several tests gets the first matching key.
     * Returns null when no pay type is set or no test matches.
     */
    private String getPayTypeKey() {
        if (payType != null) {
            if (payType.isBalance()) {
                return "Balance";
            }

            if (payType.isBankCard()) {
                return bindCard ? "BindCard" : "BankCard";
            }

            if (payType.isTermPay()) {
                return "TermA";
            }

            if (payType.isTermBankCard()) {
                return "TermB";
            }

            if (payType.isCreditInstallment()) {
                return "installment";
            }

            if (payType.isCreditInstallmentBind()) {
                return "installmentBind";
            }
        }

        return null;
    }

    /**
     * Unlike buildPasswordParams, card validity is checked before the SMS captcha. Any filled
     * credential yields an empty string; "noPass" comes back only when no credential is filled and
     * the pay type doesn't need a password, and null otherwise.
     */
    private String getPassMode() {
        if (isPayPassFilled()) {
            return "";
        } else if (isFingerPayFilled()) {
            return "";
        } else if (isCardValidityFilled()) {
            return "";
        } else if (isSmsCaptchaFilled()) {
            return "";
        } else if (payType != null && !payType.mNeedPassword) {
            return "noPass";
        }
        return null;
    }

    /**
     * Fingerprint and card validity need all three of their values non-empty; a partly filled set
     * counts as absent.
     */
    private boolean isCardValidityFilled() {
        return AppUtils.allNotEmpty(cardNo, validYear, validMonth);
    }

    private boolean isFingerPayFilled() {
        return AppUtils.allNotEmpty(fingerPayPass, fingerId, fingerBindId);
    }

    private boolean isPayPassFilled() {
        return AppUtils.allNotEmpty(payPassword);
    }

    private boolean isSmsCaptchaFilled() {
        return !TextUtils.isEmpty(smsCaptcha);
    }

    public PayRequestBuilder setPayType(PayType payType) {
        this.payType = payType;
        return this;
    }

    /**
     * The three groups use distinct keys, so the merge order leaves every value in place.
     */
    public Params toParams() {
        Params params = new Params();
        params.putAll(buildPayTypeParams());
        params.putAll(buildPasswordParams());
        params.putAll(buildCouponParams());

        return params;
    }

    public PayRequestBuilder setCouponId(String couponId) {
        this.couponId = couponId;
        return this;
    }

    public PayRequestBuilder setTerm(int term) {
        this.term = term;
        return this;
    }

    /**
     * Builds a TradeInfo from the checkout package, not the data.request class of the same name.
     */
    public com.norlatix.counter.checkout.TradeInfo toPayType() {
        return new com.norlatix.counter.checkout.TradeInfo().setPayType(getPayTypeKey()).setValidateType(getPassMode());
    }

    public PayRequestBuilder setPayPass(String payPass) {
        this.payPassword = payPass;
        return this;
    }

    public PayRequestBuilder setFingerPay(String fingerPayPass, String fingerId, String fingerBindId) {
        this.fingerPayPass = fingerPayPass;
        this.fingerId = fingerId;
        this.fingerBindId = fingerBindId;
        return this;
    }

    public PayRequestBuilder setSmsCaptcha(String smsCaptcha) {
        this.smsCaptcha = smsCaptcha;
        return this;
    }

    public PayRequestBuilder setCardValidity(String cardNo, String validYear, String validMonth) {
        this.cardNo = cardNo;
        this.validYear = validYear;
        this.validMonth = validMonth;
        return this;
    }

    public PayRequestBuilder setBindCard(boolean bindCard) {
        this.bindCard = bindCard;
        return this;
    }

    public PayRequestBuilder setBindId(String bindId) {
        this.bindId = bindId;
        return this;
    }
}
