/*
 * Wallet exception holding only an error code and tip, with null passed as its detail.
 */
package com.norlatix.wallet.error;

public class IdentityHelpException extends WalletException {
    public IdentityHelpException(int errCode, String tip) {
        super(errCode, tip, null);
    }
}
