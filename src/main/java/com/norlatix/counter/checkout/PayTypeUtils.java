/*
 * Lookups over pay type and coupon lists, plus a builder for a minimal bank-card pay type and a
 * grouping of pay types for a grouped list. Each lookup returns the first match in list order. The
 * bind-card queries fall back to permissive or required defaults when the list is null or has no
 * BINDCARD entry.
 */
package com.norlatix.counter.checkout;

import android.content.Context;
import android.text.TextUtils;

import com.norlatix.common.data.GroupedList;
import com.norlatix.counter.model.BankCard;
import com.norlatix.counter.model.CardLimitType;
import com.norlatix.counter.model.Coupon;
import com.norlatix.counter.model.PayType;
import com.norlatix.counter.ui.paymethod.PayMethodListAdapter;
import com.norlatix.wallet.platform.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 支付方式工具类
 */
public class PayTypeUtils {
    private PayTypeUtils() {
    }

    /**
     * 返回一个钱包余额的支付方式信息, 不存在则返回 null;
     */
    public static PayType findDefaultPayType(List<PayType> list) {
        if (list == null || list.isEmpty()) {
            return null;
        }

        for (PayType e: list) {
            if (e.isBalance()) {
                return e;
            }
        }
        return null;
    }

    /**
     * 返回即时支付支付方式信息, 即绑卡或信用卡绑卡支付方式;
     * 不存在则返回 null;
     */
    public static PayType findInstantPayType(List<PayType> list) {
        if (list == null || list.isEmpty()) {
            return null;
        }

        for (PayType e: list) {
            if (e.isBindCard() || e.isCreditInstallmentBind()) {
                return e;
            }
        }
        return null;
    }

    /**
     * 获取绑卡的支持类型信息, 默认为支持所有银行卡类型;
     */
    public static CardLimitType getBindCardType(List<PayType> list) {
        // Matches on the raw mPayType string BINDCARD rather than isBindCard, and returns the
        // first match's mSupportBindCardType even if that value is null.
        if (list == null) {
            return CardLimitType.ALL_BANK_CARD;
        }

        for (PayType e: list) {
            if (TextUtils.equals(e.mPayType, "BINDCARD")) {
                return e.mSupportBindCardType;
            }
        }
        return CardLimitType.ALL_BANK_CARD;
    }

    /**
     * 添加银行卡是否需要输入支付密码:
     * 1. true: 表示需要输入支付密码;
     * 2. false: 表示不需要输入支付密码;
     * 3. 默认为 true;
     */
    public static boolean isBindCardPasswordRequired(List<PayType> list) {
        if (list == null) {
            return true;
        }

        for (PayType e: list) {
            if (TextUtils.equals(e.mPayType, "BINDCARD")) {
                // Only the first BINDCARD entry decides the result; an empty list behaves like
                // null and returns true.
                return e.mNeedPassword;
            }
        }
        return true;
    }

    public static Coupon findCouponById(String couponId, List<Coupon> list) {
        // An empty couponId returns null at once, so a coupon whose id is empty is never matched.
        if (TextUtils.isEmpty(couponId) || list == null || list.isEmpty()) {
            return null;
        }

        for (Coupon c: list) {
            if (TextUtils.equals(c.getCouponId(), couponId)) {
                return c;
            }
        }
        return null;
    }

    public static PayType findPayTypeByBindId(String bindId, List<PayType> list) {
        if (list == null || list.isEmpty() || TextUtils.isEmpty(bindId)) {
            return null;
        }

        for (PayType payType: list) {
            // Every pay type checked before a match needs a non-null mBankCard, because its
            // mBindId is read directly.
            if (TextUtils.equals(payType.mBankCard.mBindId, bindId)) {
                return payType;
            }
        }

        return null;
    }

    /**
     * 创建一个 PayType, 该 PayType 业务含义为该同变量 briefBankCard 的绑卡信息;
     */
    public static PayType createBankCardPayType(BankCard briefBankCard) {
        // Copies only the bind id, bank name, tail number and card type into a new BankCard.
        if (briefBankCard == null) {
            throw new IllegalArgumentException("briefBankCard can not be null");
        }

        PayType payType = new PayType();
        // Only mPayType and mBankCard are set here; every other PayType field keeps its default.
        payType.mPayType = "BANKCARD";

        payType.mBankCard = new BankCard();
        payType.mBankCard.mBindId = briefBankCard.mBindId;
        payType.mBankCard.mBankName = briefBankCard.mBankName;
        payType.mBankCard.mCardTailNum = briefBankCard.mCardTailNum;
        payType.mBankCard.mCardType = briefBankCard.mCardType;
        return payType;
    }

    public static int indexOfPayType(PayType newPayType, List<PayType> payTypeList) {
        // Comparison goes through PayType.equals by way of List.indexOf; the result is -1 when the
        // pay type is absent, and payTypeList must be non-null.
        return payTypeList.indexOf(newPayType);
    }

    // 将支付方式信息按照是否为分期支付方式进行分组
    public static ArrayList<GroupedList<String, PayType>.Group> buildPayTypeGroups(Context context,
                                                                            List<PayType> payTypeList) {
        // isMijinTerm pay types go to a second group titled from a string resource, and all others
        // go to a first group with no title. Each group keeps the input order, and an empty group
        // is left out, so the result has zero, one or two groups.
        ArrayList<GroupedList<String, PayType>.Group> groups = new ArrayList<>();

        ArrayList<PayType> termPayTypeList = new ArrayList<>();
        ArrayList<PayType> payTypes = new ArrayList<>();
        for (PayType e : payTypeList) {
            if (e.isMijinTerm()) {
                termPayTypeList.add(e);
            } else {
                payTypes.add(e);
            }
        }

        if (!payTypes.isEmpty()) {
            // Each group gets its own PayMethodListAdapter, because Group is an inner class of
            // it.
            GroupedList<String, PayType>.Group items = new PayMethodListAdapter(context)
                    .new Group();
            items.setItems(payTypes);
            groups.add(items);
        }

        if (!termPayTypeList.isEmpty()) {
            GroupedList<String, PayType>.Group items = new PayMethodListAdapter(context)
                    .new Group();
            items.setItems(termPayTypeList);
            items.setTitle(context.getResources().getString(R.string.norlatix_term_type));
            groups.add(items);
        }
        return groups;
    }
}
