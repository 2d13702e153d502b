package com.norlatix.common.error;

import com.norlatix.common.R;

/**
 * The account session has expired on the server.
 */
public class TokenExpiredError extends AccountException {

    public TokenExpiredError() {
        super();
    }

    public TokenExpiredError(String error) {
        super(error);
    }

    public TokenExpiredError(String error, Throwable throwable) {
        super(error, throwable);
    }

    public TokenExpiredError(Throwable throwable) {
        super(throwable);
    }

    @Override
    public int getErrorCode() {
        // Code 10 differs from the parent's 9, but the message is the same account one, so users
        // see no difference.
        return 10;
    }

    @Override
    public String getTypeCode() {
        return "TE";
    }

    @Override
    public int getErrorResId() {
        return R.string.norlatix_error_account;
    }
}
