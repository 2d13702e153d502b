/*
 * Wallet exception that carries a parsed Entry in a public field. The inherited detail is passed
 * as null, so the Entry is reachable only through mExtraEntrayData.
 */
package com.norlatix.wallet.error;

import com.norlatix.common.entry.Entry;

public class ExtraEntryException extends WalletException {
    public Entry mExtraEntrayData;

    public ExtraEntryException(int errCode, String desc, Entry data) {
        super(errCode, desc, null);
        mExtraEntrayData = data;
    }
}
