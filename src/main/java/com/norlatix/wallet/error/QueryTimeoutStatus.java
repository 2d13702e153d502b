/*
 * Level-2 payment error status for a query that timed out. It holds a reason plus an optional
 * return URL and promotion entry, and reports tip resource 0 and code "QTO". The one-argument
 * constructor leaves the URL and entry null, while the three-argument form sets all three.
 */
package com.norlatix.wallet.error;

import com.norlatix.common.error.PaymentException;
import com.norlatix.counter.model.PromotionInfo;

/**
 * 查询超时导致的错误状态 错误等级2
 */
public class QueryTimeoutStatus extends PaymentException {

    private String mTimeOutReason;
    private String mReturnUrl;
    private PromotionInfo.Promotion mSolutionEntry;

    public QueryTimeoutStatus(String reason) {
        mTimeOutReason = reason;
    }

    public QueryTimeoutStatus(String reason, String returnUrl, PromotionInfo.Promotion solutionEntry) {
        this(reason);
        mSolutionEntry = solutionEntry;
        mReturnUrl = returnUrl;
    }

    @Override
    public int getLevel() {
        return 2;
    }

    @Override
    public int getTipResId() {
        return 0;
    }

    @Override
    public String getCode() {
        return "QTO";
    }

    public String getReturnUrl() {
        return mReturnUrl;
    }

    public PromotionInfo.Promotion getSolutionEntry() {
        return mSolutionEntry;
    }

    public String getTimeOutReason() {
        return mTimeOutReason;
    }
}
