/*
 * Collects the texts, amount detail, banner and promotion inputs of a finished trade through
 * chained setters, then packs them into an Android Bundle tagged with a status code. toBundle
 * builds the success case from the session's context and fingerprint state. It adds at most one
 * promotion: a fingerprint-pay offer first, otherwise the caller's fallback entry. toTimeoutBundle
 * and the static toFailedBundle ignore the collected fields and build their bundles from their
 * arguments alone. Setters may be called in any order, but only values set before toBundle reach
 * its bundle.
 */
package com.norlatix.counter.checkout;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.norlatix.common.data.Session;
import com.norlatix.common.entry.Entry;
import com.norlatix.common.entry.EntryFactory;
import com.norlatix.common.util.AppUtils;
import com.norlatix.common.util.MiuiUtils;
import com.norlatix.counter.model.PromotionInfo;
import com.norlatix.counter.data.request.TradeInfo.TradeType;
import com.norlatix.counter.verify.VerifyType;
import com.norlatix.wallet.extension.fingerprint.FingerprintProviders;
import com.norlatix.wallet.platform.R;

public class ResultBuilder {
    /**
     * Status codes written under KEY_STATUS; each bundle method in this class writes exactly one
     * of them.
     */
    public static final int STATUS_SUCCESS = 1;
    public static final int STATUS_FAILED = 2;
    public static final int STATUS_TIMEOUT = 3;

    /**
     * Bundle keys, public so code reading the result bundle can use the same names.
     */
    public static final String KEY_STATUS = "status";
    public static final String KEY_SUMMARY = "summary";
    public static final String KEY_SUB_SUMMARY = "subSummary";
    public static final String KEY_PROMOTION = "promotion";
    public static final String KEY_AMOUNT_DETAIL = "amountDetail";
    public static final String KEY_BANNER_URL = "bannerUrl";
    public static final String KEY_BANNER_ENTRY = "bannerEntry";

    /**
     * Supplies the context for string lookups and the user id for the fingerprint check; toBundle
     * and buildTypeSummary dereference it, so it must be non-null by the time they run.
     */
    private Session session;

    private TradeType tradeType;
    private PayDisplayInfo amountDetail;
    private Entry fallbackEntry;
    private Entry bannerEntry;
    private String summary;
    private String subSummary;
    private String bannerUrl;
    /**
     * Verification type used for this trade: TYPE_FINGERPRINT suppresses the fingerprint offer,
     * while any other value or an unset null still allows it.
     */
    private VerifyType fingerprintType;
    /**
     * Formatted in buildTypeSummary, through formatFenToYuan for pay and formatAmountYuan for
     * recharge and transfer.
     */
    private long amount;
    private long duration;

    public ResultBuilder(Session session, TradeType tradeType) {
        this.session = session;
        this.tradeType = tradeType;
    }

    public Bundle toBundle() {
        Bundle data = new Bundle();
        data.putInt(KEY_STATUS, STATUS_SUCCESS);
        data.putString(KEY_SUMMARY, summary);
        data.putString(KEY_SUB_SUMMARY, subSummary);
        // Amount detail and banner entry are put only when set, so a reader finds the key absent
        // rather than mapped to null; the string fields are put even when null.
        if (amountDetail != null) {
            data.putSerializable(KEY_AMOUNT_DETAIL, amountDetail);
        }
        data.putString(KEY_BANNER_URL, bannerUrl);
        if (bannerEntry != null) {
            data.putSerializable(KEY_BANNER_ENTRY, bannerEntry);
        }

        data.putLong("resultDuration", duration);

        // At most one promotion is chosen, and the fingerprint offer wins: on MIUI with a
        // fingerprint enrolled but not enabled, the fingerprint button appears even if a fallback
        // entry was set.
        boolean fingerprintPromotion = shouldOfferFingerprint();
        String promotionTitle = null;
        Entry entry = null;
        if (fingerprintPromotion) {
            promotionTitle = session.getContext().getString(com.norlatix.counter.R.string.norlatix_open_fingerprint_pay);
            entry = EntryFactory.create("norlatix.bindFingerprint", Entry.EntryType.LOCAL);
        } else if (hasFallbackEntry()) {
            promotionTitle = session.getContext().getString(com.norlatix.counter.R.string.norlatix_open_no_validate_pay);
            entry = fallbackEntry;
        }
        // Title and entry are written together or not at all, so an empty title string leaves no
        // half-filled promotion in the bundle.
        if (!TextUtils.isEmpty(promotionTitle) && entry != null) {
            data.putString("title", promotionTitle);
            data.putSerializable("entry", entry);
        }
        return data;
    }

    // Offer fingerprint pay when the device has a fingerprint enrolled but fingerprint pay is not yet enabled
    private boolean shouldOfferFingerprint() {
        boolean offer = false;
        // Besides the enrollment check, the offer needs a MIUI device and a trade not already
        // verified by fingerprint; otherwise the provider lookups are skipped entirely.
        if (VerifyType.TYPE_FINGERPRINT != fingerprintType && MiuiUtils.isMiui()) {
            boolean enrolled = FingerprintProviders.hasFingerprintEnrolled(session.getContext());
            boolean enabled = FingerprintProviders.isEnabledFor(session.getContext(), session.getUserId());
            if (enrolled && !enabled) {
                offer = true;
            }
        }
        return offer;
    }

    private boolean hasFallbackEntry() {
        return fallbackEntry != null;
    }

    /**
     * Picks a success sentence by trade type: pay, recharge and transfer embed the formatted
     * amount, withdraw has none, and any other type returns null.
     */
    private String buildTypeSummary() {
        Context context = session.getContext();
        String successText = null;
        if (tradeType == TradeType.TYPE_PAY) {
            successText = context.getString(R.string.norlatix_pay_actual_amount, AppUtils.formatFenToYuan(amount));
        } else if (tradeType == TradeType.TYPE_RECHARGE) {
            successText = context.getString(R.string.norlatix_recharge_query_success_summary, AppUtils.formatAmountYuan(amount));
        } else if (tradeType == TradeType.TYPE_WITHDRAW) {
            successText = context.getString(R.string.norlatix_withdraw_success_summary);
        } else if (tradeType == TradeType.TYPE_TRANSFER) {
            successText = context.getString(R.string.norlatix_transfer_success_summary, AppUtils.formatAmountYuan(amount));
        }
        return successText;
    }

    public ResultBuilder setSubSummary(String subSummary) {
        this.subSummary = subSummary;
        return this;
    }

    public ResultBuilder setSummary(String summary) {
        this.summary = summary;
        return this;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public long getDuration() {
        return duration;
    }

    public Entry getFallbackEntry() {
        return fallbackEntry;
    }

    public String getSubSummary() {
        return subSummary;
    }

    public String getSummary() {
        return summary;
    }

    public PayDisplayInfo getAmountDetail() {
        return amountDetail;
    }

    public Entry getBannerEntry() {
        return bannerEntry;
    }

    public ResultBuilder setFallbackEntry(Entry fallbackEntry) {
        this.fallbackEntry = fallbackEntry;
        return this;
    }

    public ResultBuilder setAmount(long amount) {
        this.amount = amount;
        return this;
    }

    /**
     * Uses only its arguments and the timeout status; none of the builder's fields are copied, and
     * the passed context is used instead of the session's.
     */
    public Bundle toTimeoutBundle(Context context, PromotionInfo promotion) {
        Bundle data = new Bundle();
        data.putString(KEY_SUMMARY, context.getString(R.string.norlatix_query_timeout_summary));
        data.putInt(KEY_STATUS, STATUS_TIMEOUT);
        data.putSerializable(KEY_PROMOTION, promotion);
        return data;
    }

    /**
     * Static, so a failed result can be built without a session or builder instance.
     */
    public static Bundle toFailedBundle(String summary, PromotionInfo promotionInfo) {
        Bundle data = new Bundle();
        data.putInt(KEY_STATUS, STATUS_FAILED);
        data.putString(KEY_SUMMARY, summary);
        data.putSerializable(KEY_PROMOTION, promotionInfo);
        return data;
    }

    public ResultBuilder setAmountDetail(PayDisplayInfo amountDetail) {
        this.amountDetail = amountDetail;
        return this;
    }

    public ResultBuilder setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
        return this;
    }

    public ResultBuilder setBannerEntry(Entry bannerEntry) {
        this.bannerEntry = bannerEntry;
        return this;
    }

    public ResultBuilder setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public ResultBuilder setFingerprintType(VerifyType fingerprintType) {
        this.fingerprintType = fingerprintType;
        return this;
    }
}
