/*
 * Level-1 payment error status for a failed identity check. It carries a title and summary as
 * given, the norlatix_verify_identity_failed tip and code "VERIFY_ID_FAILED".
 */
package com.norlatix.wallet.error;

import com.norlatix.common.error.PaymentException;
import com.norlatix.wallet.platform.R;

/**
 * 用户校验失败
 */
public class VerifyIdentityFailedStatus extends PaymentException {

    private String mTitle;
    private String mSummary;

    public VerifyIdentityFailedStatus(String title, String summary) {
        mTitle = title;
        mSummary = summary;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getSummary() {
        return mSummary;
    }

    @Override
    public int getLevel() {
        return 1;
    }

    @Override
    public int getTipResId() {
        return R.string.norlatix_verify_identity_failed;
    }

    @Override
    public String getCode() {
        return "VERIFY_ID_FAILED";
    }
}
