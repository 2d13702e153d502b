/*
 * Wallet exception holding only an error code and tip, with null passed as its detail.
 */
package com.norlatix.wallet.error;

public class ForbiddenException extends WalletException {
    public ForbiddenException(int errCode, String tip) {
        super(errCode, tip, null);
    }
}
