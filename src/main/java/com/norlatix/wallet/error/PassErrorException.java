/*
 * Wallet exception whose detail is a PassErrorInfo. Each getter casts the detail and reads a field
 * from it, so the exception must be built with a non-null PassErrorInfo, as WalletErrorDispatcher
 * does.
 */
package com.norlatix.wallet.error;

public class PassErrorException extends WalletException {
    /**
     * Plain holder that is filled field by field before being passed to the constructor.
     */
    public static class PassErrorInfo {
        public boolean canInput;
        public String title;
        public String description;
    }

    public PassErrorException(int errCode, String tip, PassErrorInfo info) {
        super(errCode, tip, info);
    }

    public boolean isCanInput() {
        return ((PassErrorInfo) getErrorData()).canInput;
    }

    public String getDescription() {
        return ((PassErrorInfo) getErrorData()).description;
    }

    public String getTitle() {
        return ((PassErrorInfo) getErrorData()).title;
    }
}
