/*
 * Parses the checkout order response into the fields the counter screens read: order identity,
 * price, pay types, coupons, prompts and preselected choices. doParse runs only for a successful
 * response. It reads required keys strictly and optional ones leniently, and rejects bad orders
 * with ServerException. Coupons are built before pay types because each pay type is checked
 * against the coupon count. The preselected pay type and coupon come from the userSelected object
 * when it is present.
 */
package com.norlatix.counter.checkout;

import android.text.TextUtils;

import com.norlatix.common.error.PaymentException;
import com.norlatix.common.error.ServerException;
import com.norlatix.common.http.NorlatixResponse;
import com.norlatix.common.util.AppUtils;
import com.norlatix.counter.model.BankCard;
import com.norlatix.counter.model.Coupon;
import com.norlatix.counter.model.PayGuide;
import com.norlatix.counter.model.PayType;
import com.norlatix.wallet.api.DialogInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TradeOrder extends NorlatixResponse implements Serializable {
    public String mOrderId;
    public String mAnnouncement;
    public String mFaqUrl;
    public String mTitle;
    public long mPrice;
    public String mTradeId;
    /**
     * Both lists start empty, and doParse appends to them rather than replacing them.
     */
    public ArrayList<PayType> mPayTypes = new ArrayList<>();
    public ArrayList<Coupon> mCouponTypes = new ArrayList<>();
    public String mPromptInfo;

    public PayGuide mGuideOpenInfo;
    public DialogInfo mDialogInfo;

    /**
     * Both stay null when the response has no userSelected object or its ids are empty.
     */
    public PayType mPreSelectedPayType;
    public Coupon mPreSelectedCoupon;

    //推荐支付方式的类型,默认是空字符串
    public String mRecommendType;
    //这个是用于说明推荐支付类型时展示的文字
    public String mRecommendTypeDesc;

    /**
     * discountInfo信息
     */
    public Discount mDiscountInfo;

    /**
     * Bank card pay types need a bank name, tail number and bind id plus a valid card type. Coupon
     * references are indexes into the coupon list: with 3 coupons, a forceCouponIndex of 3 or a
     * supported id of 3 throws, while 2 passes, and a negative forceCouponIndex skips the check. A
     * non-empty supported list with no coupons throws.
     */
    private void validatePayType(PayType payType, int couponSize) throws ServerException {
        // 1 对于银行卡支付，银行卡bank(name,cardTail,id,cardType)必传
        if (TextUtils.equals(payType.mPayType, "BANKCARD")) {
            BankCard bankCard = payType.mBankCard;
            if (!AppUtils.allNotEmpty(bankCard.mBankName, bankCard.mCardTailNum, bankCard.mBindId)) {
                throw new ServerException(
                        "CreateTradeOrderTask Bank Card bankName or cardTailNum or bindId is null");
            }

            if (!BankCard.isValidCardType(bankCard.mCardType)) {
                throw new ServerException("CreateTradeOrderTask Bank Card cardType is invalid");
            }
        }

        if (payType.mForceCouponIndex >= 0 && payType.mForceCouponIndex >= couponSize) {
            String errMsg = String.format(Locale.getDefault(),
                    "forceCouponIndex is %d,but coupon list size is only %d",
                    payType.mForceCouponIndex, couponSize);
            throw new ServerException(errMsg);
        }

        if (payType.mSupportCouponList != null && !payType.mSupportCouponList.isEmpty()) {
            if (couponSize <= 0) {
                throw new ServerException(
                        "mCouponTypes is empty,but the supportCouponList is not empty");
            }
            for (int id : payType.mSupportCouponList) {
                if (id >= couponSize) {
                    String errMsg = String.format(Locale.getDefault(),
                            "supportCouponId is %d,but coupon list size is only %d", id,
                            couponSize);
                    throw new ServerException(errMsg);
                }
            }
        }
    }

    @Override
    protected void doParse(JSONObject root) throws PaymentException {
        // Unsuccessful responses return with every field left at its default and no exception.
        if (!isSuccess()) {
            return;
        }

        try {
            // getString, getLong and getJSONArray throw JSONException for missing keys, which the
            // outer catch turns into ServerException; the opt calls tolerate absence.
            String title = root.getString("title");
            long price = root.getLong("price");
            String tradeId = root.getString("tradeId");
            String orderId = root.getString("orderId");
            JSONArray payTypeList = root.getJSONArray("payTypeList");
            JSONObject promptInfo = root.optJSONObject("promptInfo");
            JSONArray couponList = root.optJSONArray("couponList");
            String announcement = root.optString("announcement");
            String faqUrl = root.optString("faqUrl", "");
            String recommendType = root.optString("recommendType");
            String recommendTypeDesc = root.optString("recommendTypeDesc");
            JSONObject discountInfo = root.optJSONObject("discountInfo");

            String payTypeId = null;
            String couponId = null;
            JSONObject userSelected = root.optJSONObject("userSelected");
            if (userSelected != null) {
                // optString returns an empty string for a missing key, which
                // pickPreSelectedPayType treats as no choice.
                payTypeId = userSelected.optString("payType");
                couponId = userSelected.optString("couponId");
            }

            // Guide and dialog info are assigned before validation, so they stay set even when a
            // later check throws.
            mGuideOpenInfo = PayGuide.parseFromJson(root);
            Discount discount = discountInfo != null ? Discount.fromJson(discountInfo) : null;

            // 弹窗相关参数信息
            mDialogInfo = DialogInfo.fromJson(root.optJSONObject("dialogInfo"));

            // Example: an empty title, a price of 0 or an empty payTypeList rejects the order
            // before the title, price and ids below are assigned.
            if (!AppUtils.allNotEmpty(title, tradeId, orderId)) {
                throw new ServerException();
            }

            if (price <= 0) {
                throw new ServerException();
            }

            if (payTypeList.length() == 0) {
                throw new ServerException();
            }

            if (couponList != null && couponList.length() > 0) {
                // Each coupon records its list position, which is the index that pay types use in
                // forceCouponIndex and supportCouponList.
                for (int tempIndex = 0; tempIndex < couponList.length(); ++tempIndex) {
                    try {
                        JSONObject data = couponList.getJSONObject(tempIndex);
                        Coupon index = Coupon.parseFromJson(data);
                        index.setIndex(tempIndex);
                        mCouponTypes.add(index);
                    } catch (JSONException e) {
                        throw new ServerException("coupon parse error");
                    }
                }
            }

            mAnnouncement = announcement;
            mFaqUrl = faqUrl;

            mTitle = title;
            mPrice = price;
            mTradeId = tradeId;
            mOrderId = orderId;
            if (promptInfo != null) {
                mPromptInfo = promptInfo.toString();
            }
            mRecommendType = recommendType;
            mRecommendTypeDesc = recommendTypeDesc;
            mDiscountInfo = discount;

            // The coupon count must be final before pay types are validated, which is why coupons
            // are parsed first.
            int couponSize = mCouponTypes == null ? 0 : mCouponTypes.size();
            for (int tempIndex = 0; tempIndex < payTypeList.length(); ++tempIndex) {
                try {
                    JSONObject item = payTypeList.getJSONObject(tempIndex);
                    PayType validPayType = PayType.createFromJson(item, tempIndex);
                    // The first invalid pay type aborts the whole parse.
                    validatePayType(validPayType, couponSize);
                    mPayTypes.add(validPayType);
                } catch (JSONException e) {
                    throw new ServerException(e);
                }
            }

            if (mPayTypes == null || mPayTypes.isEmpty()) {
                throw new ServerException();
            }

            mPreSelectedPayType = pickPreSelectedPayType(payTypeId, mPayTypes);
            mPreSelectedCoupon = PayTypeUtils.findCouponById(couponId, mCouponTypes);

        } catch (JSONException e) {
            throw new ServerException(e);
        }
    }

    /**
     * A payTypeId of "0" selects the instant pay type, "1" the default one, and any other
     * non-empty value is looked up as a bind id; an empty or null id yields null.
     */
    private PayType pickPreSelectedPayType(String payTypeId, List<PayType> payTypes) {
        PayType selectedPayType = null;
        if (!TextUtils.isEmpty(payTypeId)) {
            if (TextUtils.equals(payTypeId, "0")) {
                selectedPayType = PayTypeUtils.findInstantPayType(payTypes);
            } else if (TextUtils.equals(payTypeId, "1")) {
                selectedPayType = PayTypeUtils.findDefaultPayType(payTypes);
            } else {
                selectedPayType = PayTypeUtils.findPayTypeByBindId(payTypeId, payTypes);
            }
        }

        return selectedPayType;
    }
}
