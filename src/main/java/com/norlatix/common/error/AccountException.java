package com.norlatix.common.error;

import com.norlatix.common.R;

/**
 * No usable account for the request.
 */
public class AccountException extends PaymentException {

    public AccountException() {
        super();
    }

    public AccountException(String error) {
        super(error);
    }

    public AccountException(String error, Throwable throwable) {
        super(error, throwable);
    }

    public AccountException(Throwable throwable) {
        super(throwable);
    }

    @Override
    public int getErrorCode() {
        // App-level code 9; TokenExpiredError extends this class but reports 10 instead.
        return 9;
    }

    @Override
    public String getTypeCode() {
        return "AT";
    }

    @Override
    public int getErrorResId() {
        // TokenExpiredError uses the same resource, so both show one account message.
        return R.string.norlatix_error_account;
    }
}
