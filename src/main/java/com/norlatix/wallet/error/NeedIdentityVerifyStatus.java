/*
 * Payment error status signalling that identity verification is required. It carries flags for
 * whether the user may cancel and whether success may be skipped, an optional title and summary,
 * and verifier parameters attached after construction. It reports level 1, the
 * norlatix_need_verify_identity tip and code "NEED_IDENTITY_VERIFY".
 */
package com.norlatix.wallet.error;

import com.norlatix.common.error.PaymentException;
import com.norlatix.wallet.identity.IdentityVerifier;
import com.norlatix.wallet.platform.R;

/**
 * 当需要身份认证
 */
public class NeedIdentityVerifyStatus extends PaymentException {

    private boolean mCanCancel;
    private boolean mSkipSuccess;
    private String mTitle;
    private String mSummary;
    private IdentityVerifier.IdentityParams mVerifyParam;

    /**
     * Delegates with empty strings, so for this form getTitle and getSummary return "" rather than
     * null.
     */
    public NeedIdentityVerifyStatus(boolean canCancel, boolean skipSuccess) {
        this(canCancel, skipSuccess, "", "");
    }

    public NeedIdentityVerifyStatus(boolean cancel, boolean skip, String title,
            String summary) {
        mCanCancel = cancel;
        mSkipSuccess = skip;
        mTitle = title;
        mSummary = summary;
    }

    /**
     * Returns this so it can be chained onto the constructor. Until it is called, getVerifyParam
     * returns null.
     */
    public NeedIdentityVerifyStatus setVerifyParam(IdentityVerifier.IdentityParams params) {
        mVerifyParam = params;
        return this;
    }

    @Override
    public int getLevel() {
        return 1;
    }

    @Override
    public int getTipResId() {
        return R.string.norlatix_need_verify_identity;
    }

    @Override
    public String getCode() {
        return "NEED_IDENTITY_VERIFY";
    }

    public boolean isCanCancel() {
        return mCanCancel;
    }

    public boolean isSkipSuccess() {
        return mSkipSuccess;
    }

    public String getSummary() {
        return mSummary;
    }

    public String getTitle() {
        return mTitle;
    }

    public IdentityVerifier.IdentityParams getVerifyParam() {
        return mVerifyParam;
    }
}
