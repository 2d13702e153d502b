/*
 * Holds the state of one trade through checkout: its type, the server order, and the user's
 * current picks of pay type, coupon, installment term and term bind id. Most order-derived getters
 * read mOrderInfo and fall back to a default while no order is set: an empty string for text, null
 * for objects, a new empty list for lists and -1 for price. setPayTypes swaps the order's pay type
 * list and clears the picks made against the old one. Transfer id accessors check through
 * StateAssert that the trade type is TYPE_TRANSFER, so setTradeType is expected to be called
 * first. Only some setters return this, so a chain ends at the void ones.
 */
package com.norlatix.counter.data.request;

import com.norlatix.counter.checkout.Discount;
import com.norlatix.counter.checkout.TradeOrder;
import com.norlatix.counter.model.Coupon;
import com.norlatix.counter.model.PayType;
import com.norlatix.counter.model.RetainActivityInfo;

import java.io.Serializable;
import java.util.ArrayList;

import debug.assertion.StateAssert;

public class TradeInfo implements Serializable {
    private static final String TAG = "TradeInfo";
    private ArrayList<Coupon> mCombinationCouponList;
    private PayType mCurPayType;
    private boolean mFingerprintAvailable;
    private int mInstallmentTerm;
    /**
     * Null until setOrderInfo, which is the only writer and checks its argument with
     * StateAssert.assertNotNull, so the getter fallbacks cover the time before an order arrives.
     */
    private TradeOrder mOrderInfo;
    private String mProcessId;
    private String mProcessType;
    private Coupon mSelectedCouponType;
    private String mTermBindId;
    private String mTradeDesc;
    /**
     * Null until setTradeType; while it is null, isPay, isRecharge, isTransfer and isWithdraw all
     * return false.
     */
    private TradeType mTradeType;
    private String mTransferId;
    private String mTransferUserId;
    private RetainActivityInfo mUserRetentionInfo;
    private String mBankId;
    /**
     * Separate from mFingerprintAvailable; each flag has its own setter and neither updates the
     * other.
     */
    private boolean mUseFingerPay = false;

    public TradeInfo() {
    }

    public String getTradeId() {
        return this.mOrderInfo == null ? "" : this.mOrderInfo.mTradeId;
    }

    public String getTransferId() {
        // Every read and write of the two transfer fields passes through this same type check.
        StateAssert.assertEquals(this.mTradeType, TradeType.TYPE_TRANSFER);
        return this.mTransferId;
    }

    public String getTransferUserId() {
        StateAssert.assertEquals(this.mTradeType, TradeType.TYPE_TRANSFER);
        return this.mTransferUserId;
    }

    public TradeType getTradeType() {
        return this.mTradeType;
    }

    public RetainActivityInfo getUserRetentionInfo() {
        return this.mUserRetentionInfo;
    }

    public boolean isFingerprintAvailable() {
        return this.mFingerprintAvailable;
    }

    public boolean isPay() {
        return this.mTradeType == TradeType.TYPE_PAY;
    }

    public boolean isRecharge() {
        return this.mTradeType == TradeType.TYPE_RECHARGE;
    }

    public boolean isTransfer() {
        return this.mTradeType == TradeType.TYPE_TRANSFER;
    }

    public boolean isUseFingerPay() {
        return this.mUseFingerPay;
    }

    public boolean isWithdraw() {
        return this.mTradeType == TradeType.TYPE_WITHDRAW;
    }

    /**
     * Clears the pay type and coupon picks but leaves mInstallmentTerm, mBankId and the
     * combination coupon list untouched. mTermBindId becomes an empty string rather than null.
     */
    public void resetPayState() {
        this.mCurPayType = null;
        this.mSelectedCouponType = null;
        mTermBindId = "";
    }

    public void setPayTypes(ArrayList<PayType> arrayList) {
        // Without an order there is nowhere to store the list, so the call is ignored and the
        // current picks are kept.
        if (this.mOrderInfo == null) {
            return;
        }
        this.mOrderInfo.mPayTypes = arrayList;
        resetPayState();
    }

    public TradeInfo setProcessId(String processId) {
        this.mProcessId = processId;
        return this;
    }

    public TradeInfo setProcessType(String processType) {
        this.mProcessType = processType;
        return this;
    }

    public String getProcessIdOrTradeId() {
        // Pay trades are keyed by the order's trade id, which is empty when no order is set.
        // Recharge, withdraw and transfer use mProcessId, which stays null until setProcessId.
        return isPay() ? getTradeId() : this.mProcessId;
    }

    public TradeInfo setTransferId(String transferId) {
        StateAssert.assertEquals(this.mTradeType, TradeType.TYPE_TRANSFER);
        this.mTransferId = transferId;
        return this;
    }

    public TradeInfo setTransferUserId(String transferUserId) {
        StateAssert.assertEquals(this.mTradeType, TradeType.TYPE_TRANSFER);
        this.mTransferUserId = transferUserId;
        return this;
    }

    public PayType getCurPayType() {
        return this.mCurPayType;
    }

    public String getTradeDesc() {
        return this.mTradeDesc;
    }

    public Discount getDiscountInfo() {
        return this.mOrderInfo == null ? null : this.mOrderInfo.mDiscountInfo;
    }

    public String getFaqUrl() {
        return this.mOrderInfo == null ? "" : this.mOrderInfo.mFaqUrl;
    }

    public int getInstallmentTerm() {
        return this.mInstallmentTerm;
    }

    public TradeOrder getOrderInfo() {
        return this.mOrderInfo;
    }

    public String getPromptInfo() {
        return this.mOrderInfo == null ? "" : this.mOrderInfo.mPromptInfo;
    }

    public ArrayList<PayType> getPayTypes() {
        // With no order a new empty list is returned on each call, so items added to it are not
        // kept.
        return this.mOrderInfo == null ? new ArrayList<>() : this.mOrderInfo.mPayTypes;
    }

    public Coupon getPreSelectedCoupon() {
        return this.mOrderInfo == null ? null : this.mOrderInfo.mPreSelectedCoupon;
    }

    public PayType getPreSelectedPayType() {
        return this.mOrderInfo == null ? null : this.mOrderInfo.mPreSelectedPayType;
    }

    public String getProcessId() {
        return this.mProcessId;
    }

    public String getProcessType() {
        return this.mProcessType;
    }

    public String getRecommendTypeDesc() {
        return this.mOrderInfo == null ? "" : this.mOrderInfo.mRecommendTypeDesc;
    }

    public String getRecommendType() {
        return this.mOrderInfo == null ? "" : this.mOrderInfo.mRecommendType;
    }

    public Coupon getSelectedCouponType() {
        return this.mSelectedCouponType;
    }

    public String getSelectedCouponName() {
        // Returns the selected coupon's id, or an empty string when none is selected.
        return this.mSelectedCouponType == null ? "" : this.mSelectedCouponType.getCouponId();
    }

    public int getCurPayTerm() {
        // Requires a current pay type. For a Mijin term type it returns that type's term,
        // otherwise -1.
        return this.mCurPayType.isMijinTerm() ? this.mCurPayType.mTermPayType.mTerm : -1;
    }

    public String getTermBindId() {
        return this.mTermBindId;
    }

    public String getAnnouncement() {
        return this.mOrderInfo == null ? "" : this.mOrderInfo.mAnnouncement;
    }

    public String getBankId() {
        return this.mBankId;
    }

    public ArrayList<Coupon> getCombinationCouponList() {
        return this.mCombinationCouponList;
    }

    public ArrayList<Coupon> getCouponTypes() {
        return this.mOrderInfo == null ? new ArrayList<>() : this.mOrderInfo.mCouponTypes;
    }

    public TradeInfo setTradeType(TradeType tradeType) {
        this.mTradeType = tradeType;
        return this;
    }


    public TradeInfo setTradeDesc(String tradeDesc) {
        this.mTradeDesc = tradeDesc;
        return this;
    }

    public void setTermBindId(String termBindId) {
        this.mTermBindId = termBindId;
    }

    public TradeInfo setOrderInfo(TradeOrder tradeOrder) {
        StateAssert.assertNotNull(tradeOrder);
        this.mOrderInfo = tradeOrder;
        return this;
    }

    public long getPrice() {
        // -1 signals that no order has been set yet.
        return this.mOrderInfo == null ? -1 : this.mOrderInfo.mPrice;
    }

    public void setFingerprintAvailable(boolean fingerprintAvailable) {
        this.mFingerprintAvailable = fingerprintAvailable;
    }

    public void setUseFingerPay(boolean useFingerPay) {
        this.mUseFingerPay = useFingerPay;
    }

    public void setCurPayType(PayType payType) {
        this.mCurPayType = payType;
    }

    public void setSelectedCouponType(Coupon coupon) {
        this.mSelectedCouponType = coupon;
    }

    public void setUserRetentionInfo(RetainActivityInfo retainActivityInfo) {
        this.mUserRetentionInfo = retainActivityInfo;
    }

    public void setBankId(String bankId) {
        this.mBankId = bankId;
    }

    public void setInstallmentTerm(int term) {
        this.mInstallmentTerm = term;
    }

    public void setCombinationCouponList(ArrayList<Coupon> couponList) {
        this.mCombinationCouponList = couponList;
    }

    public enum TradeType {
        TYPE_PAY, TYPE_RECHARGE, TYPE_WITHDRAW, TYPE_TRANSFER
    }
}
