/*
 * Parses the installment order response into fields that callers read through getters: order
 * header values, a list of InstallmentPayType rows, coupons, a preselected index and dialog data.
 * doParse, overriding NorlatixResponse, fills all of them from one data object. Each pay type is
 * filled by PayType.parseFields. A fee entry, when present, is appended as one extra
 * InstallmentPayType after the real pay types. JSON errors surface as ServerException.
 */
package com.norlatix.installment.order;

import android.text.TextUtils;

import com.norlatix.common.entry.Entry;
import com.norlatix.common.entry.EntryFactory;
import com.norlatix.common.error.PaymentException;
import com.norlatix.common.error.ServerException;
import com.norlatix.common.http.NorlatixResponse;
import com.norlatix.common.util.WalletLogger;
import com.norlatix.counter.model.Coupon;
import com.norlatix.counter.model.PayGuide;
import com.norlatix.counter.model.PayType;
import com.norlatix.wallet.dialog2.DialogHelper;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InstallmentOrderInfo extends NorlatixResponse implements Serializable {

    private static final String logTag = "installment_orderInfo";

    private DialogHelper.DialogInfo mDialogInfo;
    private String mDialogMessage;
    /**
     * Pay types in response order, then at most one fee-entry row appended last; getBanks hands
     * out this same list object.
     */
    private ArrayList<InstallmentPayType> mBanks = new ArrayList<InstallmentPayType>();
    private String mOrderDesc;
    private long mTradeAmount;
    private String mAnnouncement;
    private String mTradeId;
    private String mFaqUrl;
    /**
     * Index into mBanks to preselect; it is 0 unless selectedPayTypePos or a last-used pay type
     * sets it.
     */
    private int mDefaultPos = 0;
    private ArrayList<Coupon> mCoupons = new ArrayList<Coupon>();
    public PayGuide mGuideOpenInfo;

    public String getAnnouncement() {
        return mAnnouncement;
    }

    public ArrayList<InstallmentPayType> getBanks() {
        return mBanks;
    }

    public ArrayList<Coupon> getCoupons() {
        return mCoupons;
    }

    /**
     * Replaces the list object, so a list taken earlier from getCoupons no longer reflects later
     * changes.
     */
    public void setCoupons(ArrayList<Coupon> mCoupons) {
        this.mCoupons = mCoupons;
    }

    public int getDefaultPos() {
        return mDefaultPos;
    }

    @Override
    public void doParse(JSONObject dataObj) throws PaymentException {
        if (dataObj == null) {
            WalletLogger.debug(logTag, "parse json is null");
            return;
        }

        JSONArray payTypeArray = dataObj.optJSONArray("payTypeList");
        // With no data or an empty payTypeList, parsing stops here and every field keeps its
        // default: tradeId stays null, price 0 and the lists empty.
        if (payTypeArray == null || payTypeArray.length() == 0) {
            WalletLogger.debug(logTag, "parse pay type list json is null");
            return;
        }

        try {
            // Common fields of whole order response
            mDialogMessage = dataObj.optString(InstallmentKeys.dialogMessageKey, "");
            // tradeId, title and price are required; getString and getLong throw when one is
            // missing, and that is rethrown as ServerException.
            mTradeId = dataObj.getString("tradeId");
            mOrderDesc = dataObj.getString("title");
            mTradeAmount = dataObj.getLong("price");
            mAnnouncement = dataObj.optString("announcement");
            mGuideOpenInfo = PayGuide.parseFromJson(dataObj);

            // parse faqUrl
            mFaqUrl = dataObj.optString("faqUrl", "");

            // parse pay type list
            mDefaultPos = dataObj.optInt("selectedPayTypePos", 0);
            for (int i = 0; i < payTypeArray.length(); ++i) {
                JSONObject payTypeObj = payTypeArray.getJSONObject(i);
                InstallmentPayType bank = new InstallmentPayType();
                PayType.parseFields(payTypeObj, bank);
                mBanks.add(bank);

                // If default position is not selected, check if this pay type is last use
                // 如果默认的未被设置，本次选中的就是上次使用的
                if (bank.mIsLastUse && mDefaultPos <= 0) {
                    mDefaultPos = i;
                }
            }

            // parse coupon list
            JSONArray reduceCouponArray = dataObj.optJSONArray("couponList");
            if (reduceCouponArray != null && reduceCouponArray.length() > 0) {
                WalletLogger.debug(logTag,
                        "parse coupon list is not empty, len: " + reduceCouponArray.length());
                for (int i = 0; i < reduceCouponArray.length(); ++i) {
                    Coupon coupon = Coupon.parseFromJson(reduceCouponArray.getJSONObject(i));
                    // Each coupon records its position in couponList, which is also its index in
                    // mCoupons.
                    coupon.setIndex(i);
                    mCoupons.add(coupon);
                }
            }

            // parse fee entry
            String feeEntryStr = dataObj.optString(InstallmentKeys.feeEntryKey);
            // feeEntry is read as text and parsed again as its own JSON object; optString yields
            // an empty string when the key is absent.
            if (TextUtils.isEmpty(feeEntryStr)) {
                WalletLogger.warn("feeEntry is empty");
            } else {
                JSONObject feeEntryObj = new JSONObject(feeEntryStr);
                String feeTitle = feeEntryObj.optString("title");
                Entry feeEntry = EntryFactory.parse(feeEntryObj.optString("entry"));
                if (null != feeEntry) {
                    // The fee row carries only the entry and its title, so its getTitle returns
                    // null and it has no terms.
                    InstallmentPayType bank = new InstallmentPayType();
                    bank.setFeeEntryData(feeEntry);
                    bank.setFeeTitle(feeTitle);
                    mBanks.add(bank);
                }
            }

            // parse dialog info
            mDialogInfo = DialogHelper.DialogInfo.fromJson(dataObj);
        } catch (JSONException e) {
            throw new ServerException(e);
        }
    }

    public DialogHelper.DialogInfo getDialogInfo() {
        return mDialogInfo;
    }

    public String getDialogMessage() {
        return mDialogMessage;
    }

    public String getFaqUrl() {
        return mFaqUrl;
    }

    public PayGuide getGuideOpenInfo() {
        return mGuideOpenInfo;
    }

    public long getTradeAmount() {
        return mTradeAmount;
    }

    public String getOrderDesc() {
        return mOrderDesc;
    }

    public String getTradeId() {
        return mTradeId;
    }
}
