/*
 * Builds status-tagged Bundles describing a trade outcome, all through static methods. The
 * session-based path reads per-order flags from the session's process data and decides whether to
 * add a fingerprint-pay button. It then picks a success sentence and amount format by trade type
 * and hands everything to buildResultBundle, which writes every field. Timeout and failure bundles
 * carry just a status, a summary and one promotion. buildSessionBundle and
 * buildFailedSummaryBundle are shorthands that pass null for the fields they do not take.
 */
package com.norlatix.counter.checkout;

import android.content.Context;
import android.os.Bundle;

import com.norlatix.common.data.Session;
import com.norlatix.common.entry.Entry;
import com.norlatix.common.entry.EntryFactory;
import com.norlatix.common.util.AppUtils;
import com.norlatix.common.util.MiuiUtils;
import com.norlatix.counter.model.PromotionInfo;
import com.norlatix.counter.data.request.TradeInfo.TradeType;
import com.norlatix.wallet.api.ProcessInfo;
import com.norlatix.wallet.extension.fingerprint.FingerprintProviders;
import com.norlatix.wallet.platform.R;

public class ResultBundles {
    /**
     * Same status values and key names as ResultBuilder, but success bundles here use separate
     * banner and button promotion keys instead of a single promotion title and entry.
     */
    public static final int STATUS_SUCCESS = 1;
    public static final int STATUS_FAILED = 2;
    public static final int STATUS_TIMEOUT = 3;

    public static final String KEY_STATUS = "status";
    public static final String KEY_TITLE = "title";
    public static final String KEY_SUMMARY = "summary";
    public static final String KEY_SUB_SUMMARY = "subSummary";
    public static final String KEY_PROMOTION = "promotion";
    public static final String KEY_BANNER_PROMOTION = "bannerPromotion";
    public static final String KEY_BUTTON_PROMOTION = "buttonPromotion";
    public static final String KEY_ACTUAL_AMOUNT = "actualAmount";
    public static final String KEY_GUIDE_PAY_TYPE = "guidePayType";
    public static final String KEY_PROTOCOL_TITLE = "protocolTitle";
    public static final String KEY_PROTOCOL_URL = "protocolUrl";

    public static Bundle buildResultBundle(String orderId,
            String summary,
            String subSummary,
            String actualAmount,
            String guideText,
            String protocolText,
            String protocolUrl,
            PromotionInfo.Promotion bannerPromotion,
            PromotionInfo.Promotion buttonPromotion, long duration) {
        // Every argument is put unconditionally, so nulls are stored under their keys; processId
        // carries the order id and resultDuration the elapsed time.
        Bundle data = new Bundle();
        data.putInt(KEY_STATUS, STATUS_SUCCESS);
        data.putLong("resultDuration", duration);
        data.putString("processId", orderId);
        data.putString(KEY_SUMMARY, summary);
        data.putString(KEY_SUB_SUMMARY, subSummary);
        data.putString(KEY_ACTUAL_AMOUNT, actualAmount);
        data.putString(KEY_GUIDE_PAY_TYPE, guideText);
        data.putString(KEY_PROTOCOL_TITLE, protocolText);
        data.putString(KEY_PROTOCOL_URL, protocolUrl);
        data.putSerializable(KEY_BANNER_PROMOTION, bannerPromotion);
        data.putSerializable(KEY_BUTTON_PROMOTION, buttonPromotion);
        return data;
    }

    public static Bundle buildSessionBundle(String orderId,
            Session session,
            TradeType tradeType,
            long amount,
            long totalAmount,
            String subSummary,
            PromotionInfo.Promotion bannerPromotion,
            PromotionInfo.Promotion buttonPromotion,
            long duration,
            boolean isTermPay) {
        // Passes null for guide text, protocol title and protocol URL, so those keys hold null in
        // the result.
        return buildSessionResultBundle(orderId, session, tradeType, amount, null, null, null,
                totalAmount, subSummary, bannerPromotion, buttonPromotion, duration, isTermPay);
    }

    public static Bundle buildSessionResultBundle(String orderId,
            Session session,
            TradeType tradeType,
            long amount,
            String guideText,
            String protocolText,
            String protocolUrl,
            long totalAmount,
            String subSummary,
            PromotionInfo.Promotion bannerPromotion,
            PromotionInfo.Promotion buttonPromotion, long duration,
            boolean isTermPay) {
        // A button promotion from the caller always takes precedence; the fingerprint offer only
        // fills an empty slot. The offer is also suppressed when the order's preSwitch flag is
        // true in the session's process data, which defaults to false when absent.
        PromotionInfo.Promotion promotion = buttonPromotion;
        boolean preSwitch = session.getProcessData().getBoolean(orderId, "preSwitch", false);
        if (promotion == null && shouldOfferFingerprint(session, isTermPay) && !preSwitch) {
            Entry entry = EntryFactory.create("norlatix.bindFingerprint", Entry.EntryType.LOCAL);
            promotion = PromotionInfo.Promotion.createButton(session.getContext().getString(R.string.norlatix_open_fingerprint_pay), entry);
        }
        // The order's processType decides, through ProcessInfo.isInstallmentPay, whether a pay
        // trade gets the installment success sentence.
        String processType = session.getProcessData().getString(orderId, "processType");

        boolean isInstallmentPay = ProcessInfo.isInstallmentPay(processType);

        // Withdraw trades get a success message but a null actual amount, since formatAmount has
        // no branch for them.
        return buildResultBundle(orderId,
                getSuccessMessage(session.getContext(), tradeType,isInstallmentPay),
                subSummary,
                formatAmount(tradeType, amount),
                guideText,
                protocolText,
                protocolUrl,
                bannerPromotion,
                promotion, duration);
    }

    /**
     * No processId is written here, unlike success bundles and failure bundles built with an order
     * id.
     */
    public static Bundle buildTimeoutBundle(Context context, PromotionInfo.Promotion promotion) {
        Bundle data = new Bundle();
        data.putString(KEY_SUMMARY, context.getString(R.string.norlatix_trade_result_timeout));
        data.putInt(KEY_STATUS, STATUS_TIMEOUT);
        data.putSerializable(KEY_PROMOTION, promotion);
        return data;
    }

    public static Bundle buildFailedSummaryBundle(String summary, PromotionInfo.Promotion promotion) {
        // Delegates with a null order id, so processId is stored as null.
        return buildFailedBundle(null, summary, promotion);
    }

    public static Bundle buildFailedBundle(String orderId, String summary, PromotionInfo.Promotion promotion) {
        Bundle data = new Bundle();
        data.putInt(KEY_STATUS, STATUS_FAILED);
        data.putString(KEY_SUMMARY, summary);
        data.putString("processId", orderId);
        data.putSerializable(KEY_PROMOTION, promotion);
        return data;
    }

    private static String formatAmount(TradeType tradeType, long amount) {
        String successText = null;
        // Calling equals on the constant keeps a null tradeType from throwing; null and unmatched
        // types, withdraw included, yield null.
        if (TradeType.TYPE_PAY.equals(tradeType)) {
            successText = AppUtils.formatFenToYuan(amount);
        } else if (TradeType.TYPE_RECHARGE.equals(tradeType)) {
            successText = AppUtils.formatAmountYuan(amount);
        } else if (TradeType.TYPE_TRANSFER.equals(tradeType)) {
            successText = AppUtils.formatAmountYuan(amount);
        }
        return successText;
    }

    private static String getSuccessMessage(Context context, TradeType tradeType,boolean isInstallmentPay) {
        String message = null;
        if (TradeType.TYPE_PAY.equals(tradeType)) {
            // Only pay distinguishes installment from ordinary success; an unmatched or null type
            // gives a null message.
            message = isInstallmentPay ? context.getString(R.string.norlatix_pay_term_result_success) : context.getString(R.string.norlatix_pay_result_success);
        } else if (TradeType.TYPE_RECHARGE.equals(tradeType)) {
            message = context.getString(R.string.norlatix_recharge_result_success);
        } else if (TradeType.TYPE_WITHDRAW.equals(tradeType)) {
            message = context.getString(R.string.norlatix_withdraw_result_success);
        } else if (TradeType.TYPE_TRANSFER.equals(tradeType)) {
            message = context.getString(R.string.norlatix_transfer_result_success);
        }
        return message;
    }

    // Offer fingerprint pay when the device has a fingerprint enrolled but fingerprint pay is not yet enabled
    private static boolean shouldOfferFingerprint(Session session, boolean isTermPay) {
        // Term payments never get the offer, and non-MIUI devices skip the fingerprint provider
        // calls.
        boolean isMiui = MiuiUtils.isMiui();
        boolean offer = false;
        if (isMiui && !isTermPay) {
            boolean enrolled = FingerprintProviders.hasFingerprintEnrolled(session.getContext());
            boolean enabled = FingerprintProviders.isEnabledFor(session.getContext(), session.getUserId());
            if (enrolled && !enabled) {
                offer = true;
            }
        }
        return offer;
    }
}
