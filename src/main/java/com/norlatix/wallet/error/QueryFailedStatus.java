/*
 * Level-1 payment error status for a failed query. It holds a description plus an optional return
 * URL and promotion entry, and reports tip resource 0 and code "QF". The one-argument constructor
 * leaves the URL and entry null, while the three-argument form sets all three.
 */
package com.norlatix.wallet.error;

import com.norlatix.common.error.PaymentException;
import com.norlatix.counter.model.PromotionInfo;

/**
 * 查询失败导致的错误状态
 */
public class QueryFailedStatus extends PaymentException {

    private String mQueryFailedDesc;
    private String mReturnUrl;
    private PromotionInfo.Promotion mSolutionEntry;

    public QueryFailedStatus(String desc) {
        mQueryFailedDesc = desc;
    }

    public QueryFailedStatus(String desc, String returnUrl, PromotionInfo.Promotion solutionEntry) {
        this(desc);
        mReturnUrl = returnUrl;
        mSolutionEntry = solutionEntry;
    }

    @Override
    public int getLevel() {
        return 1;
    }

    @Override
    public int getTipResId() {
        return 0;
    }

    @Override
    public String getCode() {
        return "QF";
    }

    public String getQueryFailedDesc() {
        return mQueryFailedDesc;
    }

    public String getReturnUrl() {
        return mReturnUrl;
    }

    public PromotionInfo.Promotion getSolutionEntry() {
        return mSolutionEntry;
    }
}
