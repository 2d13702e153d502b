/*
 * Carries a summary text and a link URL from a failed payment step as a PaymentException. It
 * reports under module "NUP" with fixed code 1 and type 0. UnionPayExceptionHandler reads both
 * strings back to notify its listener.
 */
package com.norlatix.bindcard.exception;

import com.norlatix.common.error.PaymentException;

public class UnionPayException extends PaymentException {

    private String mUnionPaySummary;
    private String mUnionPayLinkUrl;

    public UnionPayException(String unionPaySummary, String unionPayLinkUrl) {
        mUnionPaySummary = unionPaySummary;
        mUnionPayLinkUrl = unionPayLinkUrl;
    }

    public String getUnionPayLinkUrl() {
        return mUnionPayLinkUrl;
    }

    public String getUnionPaySummary() {
        return mUnionPaySummary;
    }

    @Override
    public int getErrorCode() {
        return 1;
    }

    @Override
    public int getErrorType() {
        return 0;
    }

    @Override
    public String getModule() {
        return "NUP";
    }
}
