/*
 * Base for the wallet's code-carrying exceptions. It reports code "TE", and no subclass shown
 * overrides getCode, so each of them reports "TE" as well.
 */
package com.norlatix.wallet.error;

import com.norlatix.common.error.ErrorCodeException;

public class WalletException extends ErrorCodeException {
    public WalletException(int errCode, String tip, Object detail) {
        super(errCode, tip, detail);
    }

    @Override
    public String getCode() {
        return "TE";
    }
}
