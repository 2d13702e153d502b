/*
 * Wallet exception holding only an error code and tip, with null passed as its detail.
 */
package com.norlatix.wallet.error;

public class ServerLimitException extends WalletException {
    public ServerLimitException(int errCode, String tip) {
        super(errCode, tip, null);
    }
}
