/*
 * Builds, in one static call, the fixed set of values a checkout page shows for one pay type
 * within one trade: headings, logo, pay type texts, installment state, a recommended alternative
 * pay type, an extras bundle and the fingerprint switch. Only build assigns the fields, and the
 * getters just read them, so a built state does not change through this class.
 */
package com.norlatix.counter.viewmodel.order;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.norlatix.counter.R;
import com.norlatix.counter.checkout.CounterUiUtils;
import com.norlatix.counter.checkout.CounterUtils;
import com.norlatix.counter.model.Agreement;
import com.norlatix.counter.model.PayType;
import com.norlatix.counter.data.request.TradeInfo;

import java.util.List;

public class CounterPageState {
    private String title;
    private String logoUrl;
    private String subtitle;
    private String payTypeDesc;
    private Bundle extras;
    private boolean fingerprintEnabled;
    private boolean termPay;
    private String payTypeName;
    private String payTypeId;
    private String termTips;
    private List<Agreement> agreements;
    private String cardSchemeIcon;

    public static CounterPageState build(Context context, PayType payType, boolean termPayConfirmVisible, TradeInfo tradeInfo) {
        CounterPageState state = new CounterPageState();
        // Withdraw trades take the withdraw title first; otherwise credit installment, installment
        // bind or isMijinTerm pay types take the term title, and all others take the order title.
        state.title = context.getString(
                tradeInfo.isWithdraw() ? R.string.norlatix_counter_order_pay_type_withdraw_title
                        : payType.isCreditInstallment()
                                || payType.isCreditInstallmentBind() || payType.isMijinTerm()
                                        ? R.string.norlatix_counter_term_pay_type_title
                                        : R.string.norlatix_counter_order_pay_type_title);
        state.logoUrl = payType.mLogoUrl;
        state.subtitle = CounterUiUtils.getPayTypeTitle(context, payType);
        state.payTypeDesc = CounterUiUtils.getPayTypeSummary(context, payType);

        // isMijinTerm changes the title but not this flag, which needs the confirm flag, credit
        // installment or installment bind.
        state.termPay = termPayConfirmVisible
                || payType.isCreditInstallment()
                || payType.isCreditInstallmentBind();
        state.agreements = payType.mAgreements;
        // mBankCard is read without a null check, so the pay type must carry a bank card.
        state.cardSchemeIcon = payType.mBankCard.mCardSchemeIcon;

        // TextUtils.equals also matches two nulls; when the ids match the page suggests nothing,
        // so name and id become empty strings rather than null.
        if (TextUtils.equals(payType.mPayTypeId, tradeInfo.getRecommendType())) {
            state.payTypeName = "";
            state.payTypeId = "";
        } else {
            state.payTypeName = tradeInfo.getRecommendTypeDesc();
            state.payTypeId = tradeInfo.getRecommendType();
        }
        // termTips stays null unless the term pay type exists and has non-empty tips.
        if (payType.mTermPayType != null && !TextUtils.isEmpty(payType.mTermPayType.mTermTips)) {
            state.termTips = payType.mTermPayType.mTermTips;
        }
        // Extras carry the process id, pay type list, chosen pay type id, FAQ URL and coupons
        // under fixed keys, so whoever reads them must use the same key strings.
        Bundle bundle = new Bundle();
        bundle.putString("processId", tradeInfo.getProcessId());
        bundle.putSerializable("payTypes", tradeInfo.getPayTypes());
        bundle.putString("payTypeId", payType.mPayTypeId);
        bundle.putString("faqUrl", tradeInfo.getFaqUrl());
        bundle.putSerializable("couponList", tradeInfo.getCouponTypes());
        state.extras = bundle;
        // Fingerprint is offered only when the trade allows it and the pay type is not
        // password-free for the trade's term bind id.
        state.fingerprintEnabled =
                tradeInfo.isFingerprintAvailable()
                        && !CounterUtils.isPasswordFree(payType, tradeInfo.getTermBindId());
        return state;
    }

    public String getTitle() {
        return title;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getPayTypeDesc() {
        return payTypeDesc;
    }

    public Bundle getExtras() {
        return extras;
    }

    public boolean isFingerprintEnabled() {
        return fingerprintEnabled;
    }

    public boolean isTermPay() {
        return termPay;
    }

    public String getPayTypeName() {
        return payTypeName;
    }

    public String getPayTypeId() {
        return payTypeId;
    }

    public String getTermTips() {
        return termTips;
    }

    public List<Agreement> getAgreements() {
        return agreements;
    }

    public String getCardSchemeIcon() {
        return cardSchemeIcon;
    }
}
