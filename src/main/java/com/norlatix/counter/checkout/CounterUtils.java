/*
 * Stateless checkout helpers that pick the pay type to preselect, work out which coupon applies to
 * it, compute the amount left to pay, and fill PayDisplayInfo with the order, coupon and extra
 * rows. Amounts are longs in fen and are formatted with AppUtils.formatFenToYuan; coupon values
 * and discount amounts are made positive with Math.abs before use. Coupon choice rests on two
 * PayType fields, the forced coupon index and the supported index list. getAvailableCoupons,
 * getForcedCoupon and resolveCoupon all read these against the same coupon list.
 */
package com.norlatix.counter.checkout;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.norlatix.common.util.AppUtils;
import com.norlatix.counter.R;
import com.norlatix.counter.model.Coupon;
import com.norlatix.counter.model.PayType;

import java.util.ArrayList;
import java.util.List;

public class CounterUtils {
    private static final String TAG = "CounterUtils";

    private CounterUtils() {

    }

    /**
     * A null pay type gives false. Otherwise the result is true when any listed pay type check
     * holds or mNeedPassword is false. A term bank card counts only when uid is null or empty.
     */
    public static boolean isPasswordFree(PayType payType, String uid) {
        if (payType == null) {
            return false;
        }
        return payType.isBindCard()
                || payType.isCreditInstallmentBind()
                || (payType.isTermBankCard() && TextUtils.isEmpty(uid))
                || payType.isTermMifiScan()
                || !payType.mNeedPassword;
    }

    /**
     * Scans in order and stops at the first available entry marked as last used; an unavailable
     * entry is skipped even if it is marked. If no entry is marked, the first available index is
     * used. Example: availability [false, true, true] with only index 0 marked returns 1. A null
     * or empty list returns -1, and a non-empty list with nothing available throws
     * IllegalStateException.
     */
    public static int findLastUsePosition(List<PayType> mPayTypeList) {
        if (mPayTypeList == null || mPayTypeList.isEmpty()) {
            return -1;
        }

        int lastUsePayTypePosition = -1;
        int firstAvailable = -1;
        for (int i = 0; i < mPayTypeList.size(); ++i) {
            PayType payType = mPayTypeList.get(i);
            if (payType.mAvailable) {
                if (firstAvailable == -1) {
                    firstAvailable = i;
                }
                if (payType.mIsLastUse) {
                    lastUsePayTypePosition = i;
                    break;
                }
            }
        }

        if (lastUsePayTypePosition == -1) {
            lastUsePayTypePosition = firstAvailable;
        }
        if (lastUsePayTypePosition == -1) {
            throw new IllegalStateException("lastUsePayTypePosition can not be -1");
        }
        return lastUsePayTypePosition;
    }

    public static PayType getLastUsePayType(List<PayType> mPayTypeList) {
        int lastUsePayTypePosition = findLastUsePosition(mPayTypeList);
        // The null branch is reached only for a null or empty list; the exception from
        // findLastUsePosition reaches the caller unchanged.
        return lastUsePayTypePosition >= 0 ? mPayTypeList.get(lastUsePayTypePosition) : null;
    }

    /**
     * 构建支付信息 {@link PayDisplayInfo}
     *
     * @param context  context
     * @param discount 支付订单优惠
     * @return {@link PayDisplayInfo}
     */
    public static PayDisplayInfo buildOrderInfo(Context context, Discount discount, long payAmount) {
        // The order row is always filled from payAmount, but the extra row is touched only when a
        // discount is present.
        final PayDisplayInfo displayInfo = new PayDisplayInfo();
        displayInfo.setOrderTitle(context.getString(R.string.norlatix_counter_order_amount_title))
                .setOrderValue(context.getString(R.string.norlatix_order_denom_value,
                        AppUtils.formatFenToYuan(payAmount)));

        if (discount == null) {
            return displayInfo;
        }

        // A non-zero amount wins over the extra text. Example: amount -500 is shown as 500 fen.
        // With amount 0 and a non-empty extra, the extra text is shown as is. With both empty, the
        // extra fields stay null, so hasExtraInfo is false.
        final long discountAmount = Math.abs(discount.amount);
        if (discountAmount > 0) {
            displayInfo.setExtraTitle(discount.summary).setExtraValue(
                    context.getString(R.string.norlatix_counter_discount_amount,
                            AppUtils.formatFenToYuan(discountAmount)));
        } else if (!TextUtils.isEmpty(discount.extra)) {
            displayInfo.setExtraTitle(discount.summary).setExtraValue(discount.extra);
        }

        return displayInfo;
    }

    public static PayDisplayInfo buildCouponInfo(Context context, long payAmount, Coupon coupon,
            boolean couponChangeable, Discount couponDiscount) {
        final PayDisplayInfo displayInfo = new PayDisplayInfo();
        // Builds the same order row as buildOrderInfo, but resets the coupon and extra rows to
        // empty strings when their inputs are null.
        displayInfo.setOrderTitle(context.getString(R.string.norlatix_counter_order_amount_title))
                .setOrderValue(context.getString(R.string.norlatix_order_denom_value,
                        AppUtils.formatFenToYuan(payAmount)));

        // 优惠券显示规则:
        // 1. summary 为描述;
        // 2. value 为实际减去的钱数, 若为 0 则使用 summary 值;
        if (coupon == null) {
            displayInfo.setCouponTitle("");
            displayInfo.setCouponValue("");
        } else {
            // The simple name serves as the title and also as the value when the coupon is worth
            // 0. In that case both fields show the same text.
            displayInfo.setCouponTitle(coupon.getSimpleName());

            final String summary = coupon.getSimpleName();
            long value = coupon.getValue();
            // value 为 0 显示 summary;
            // value 不为 0 显示 value;

            value = Math.abs(value);
            // Selectable is the inverse of couponChangeable and is set only when a coupon exists.
            // Otherwise PayDisplayInfo keeps its default of true.
            displayInfo.setCouponValue((value > 0 ? context.getString(R.string.norlatix_counter_discount_amount,
                    AppUtils.formatFenToYuan(value)) : summary))
                    .setCouponSelectable(!couponChangeable);
        }

        if (couponDiscount == null) {
            displayInfo.setExtraTitle("");
            displayInfo.setExtraValue("");
        } else {
            final long discountAmount = Math.abs(couponDiscount.amount);
            if (discountAmount > 0) {
                displayInfo.setExtraTitle(couponDiscount.summary).setExtraValue(
                        context.getString(R.string.norlatix_counter_discount_amount,
                                AppUtils.formatFenToYuan(discountAmount)));
            } else if (!TextUtils.isEmpty(couponDiscount.extra)) {
                displayInfo.setExtraTitle(couponDiscount.summary).setExtraValue(couponDiscount.extra);
            }
        }

        return displayInfo;
    }

    /**
     * 在当前支付方式可用的优惠券中查找与 coupon 相同的优惠券, 找不到则使用强制优惠券
     */
    public static Coupon resolveCoupon(Context context, PayType cPayType, Coupon coupon,
                                       List<Coupon> couponList) {
        // The coupon is matched by id, and the instance from the available list is returned, which
        // may be the entry made by Coupon.createNoUseCoupon. If nothing is available, null is
        // returned with no fallback. A null coupon, or an id with no match, falls through to the
        // forced coupon.
        if (coupon != null) {
            ArrayList<Coupon> availableCoupons = getAvailableCoupons(context, cPayType, couponList);
            if (availableCoupons == null || availableCoupons.isEmpty()) {
                return null;
            }
            for (Coupon c : availableCoupons) {
                if (TextUtils.equals(c.getCouponId(), coupon.getCouponId())) {
                    return c;
                }
            }
        }

        return getForcedCoupon(cPayType, couponList);
    }

    /**
     * 获取强制优惠券:
     * 1. 若 mForceCouponIndex 不小于 0, 则使用该索引值;
     * 2. 否则使用支付方式支持的第一个优惠券索引;
     * 3. 索引在 couponList 范围内则返回对应优惠券, 否则返回 null;
     */
    public static Coupon getForcedCoupon(PayType cPayType,
                                         List<Coupon> couponList) {
        // cPayType must be non-null. Example: with mForceCouponIndex -1 and getFirstSupportCoupon
        // returning 2, three coupons give couponList.get(2), while two coupons give null.
        int forceCouponIndex = cPayType.mForceCouponIndex;
        if (forceCouponIndex < 0) {
            forceCouponIndex = cPayType.getFirstSupportCoupon();
        }

        if (couponList != null && !couponList.isEmpty() && forceCouponIndex >= 0 &&
                forceCouponIndex < couponList.size()) {
            return couponList.get(forceCouponIndex);
        } else {
            return null;
        }
    }

    public static void fillCouponDisplay(Context context, Coupon coupon,
                                         boolean couponChangeable, PayDisplayInfo displayInfo) {
        // Both coupon fields are cleared first, so a display info reused after an earlier coupon
        // shows nothing when coupon is null; selectability is left as it was in that case.
        displayInfo.setCouponTitle("").setCouponValue("");

        if (coupon == null) {
            return;
        }

        displayInfo.setCouponTitle(coupon.getSimpleName());

        final String summary = coupon.getSimpleName();
        long value = coupon.getValue();
        // value 为 0 显示 summary;
        // value 不为 0 显示 value;
        value = Math.abs(value);
        displayInfo.setCouponValue((value > 0 ? context.getString(R.string.norlatix_counter_discount_amount,
                AppUtils.formatFenToYuan(value)) : summary))
                .setCouponSelectable(!couponChangeable);
    }

    public static Bundle buildCouponListArgs(Context context,
                                             List<Coupon> couponList,
                                             String faqUrl,
                                             Coupon coupon,
                                             PayType cPayType) {
        final ArrayList<Coupon> availableCoupons =
                getAvailableCoupons(context, cPayType, couponList);

        // An empty Bundle, not null, is returned when the pay type has no usable coupons. Callers
        // therefore always receive a Bundle.
        if (availableCoupons == null || availableCoupons.isEmpty()) {
            Log.d(TAG, "cur pay type coupon list is empty, but click change coupon");
            return new Bundle();
        }

        Bundle extras = new Bundle();
        extras.putSerializable("couponList", availableCoupons);
        // couponId holds null when no coupon is selected.
        extras.putString("couponId", coupon == null ? null : coupon.getCouponId());
        extras.putString("faqUrl", faqUrl);
        return extras;
    }

    /**
     * Returns null when the pay type or the coupon list is missing, or when the pay type supports
     * no coupons. A forced index that is in range yields exactly that one coupon, with no no-use
     * entry. Otherwise each in-range supported index is added in list order, and out-of-range
     * indexes are dropped silently. A no-use coupon is then appended unless mForceSelectCoupon is
     * set. Example: supported [0, 5] with 3 coupons and no forced select gives [coupon 0, no-use].
     */
    private static ArrayList<Coupon> getAvailableCoupons(Context context, PayType payType, List<Coupon> couponList) {
        if (payType == null
                || couponList == null || couponList.isEmpty()
                || payType.mSupportCouponList == null || payType.mSupportCouponList.isEmpty()) {
            return null;
        }

        ArrayList<Coupon> availableCoupons = new ArrayList<>();

        if (payType.mForceCouponIndex >= 0 && payType.mForceCouponIndex < couponList.size()) {
            availableCoupons.add(couponList.get(payType.mForceCouponIndex));
            Log.d(TAG, "force use coupon at: " + payType.mForceCouponIndex);
        } else {
            for (Integer index : payType.mSupportCouponList) {
                if (index >= 0 && index < couponList.size()) {
                    availableCoupons.add(couponList.get(index));
                }
            }

            if (!payType.mForceSelectCoupon) {
                availableCoupons.add(Coupon.createNoUseCoupon(context));
            }
            Log.d(TAG, "coupon size: " + availableCoupons.size() + ", force select： " + payType.mForceSelectCoupon);
        }

        return availableCoupons;
    }

    public static boolean hasCouponAtIndex(PayType payType, int couponIndex) {
        // True when selection is forced and exactly one coupon is supported, or when a forced
        // index is set and is below couponIndex. Example: forced index 1 gives true for
        // couponIndex 3 and false for couponIndex 1. The size call is reached only when
        // mForceSelectCoupon is true, and then needs a non-null mSupportCouponList.
        return (payType.mForceSelectCoupon && payType.mSupportCouponList.size() == 1) ||
                (payType.mForceCouponIndex >= 0 && payType.mForceCouponIndex < couponIndex);
    }

    /**
     * Subtracts the coupon value first and then the order discount, both as absolute values, and
     * clamps the result at 0. Example: order 1000, coupon 300 and discount 800 go to 700, then
     * -100, and return 0. If the coupon alone reaches 0, the method returns 0 before the discount
     * is read.
     */
    public static long getPayAmount(long orderAmount, Coupon coupon, Discount orderDiscount) {
        long payAmount = orderAmount;
        if (coupon != null) {
            payAmount -= Math.abs(coupon.getValue());
            Log.d(TAG, "get pay amount, has coupon");

            if (payAmount <= 0) {
                return 0;
            }
        }

        if (orderDiscount != null) {
            Log.d(TAG, "get pay amount, order has discount");
            payAmount -= Math.abs(orderDiscount.amount);
            if (payAmount < 0) {
                return 0;
            }
        }

        return payAmount;
    }

    public static PayType findPayTypeById(String payTypeId, List<PayType> payTypeList) {
        // An empty payTypeId returns null before any search, so a pay type whose id is empty is
        // never matched. When ids repeat, the first match wins.
        if (TextUtils.isEmpty(payTypeId) || payTypeList == null || payTypeList.isEmpty()) {
            return null;
        }

        for (PayType payType : payTypeList) {
            if (TextUtils.equals(payType.mPayTypeId, payTypeId)) {
                return payType;
            }
        }
        return null;
    }
}
