/*
 * Adds a page-size ceiling of 2000 to the wallet API keys.
 */
package com.norlatix.traderecord.constants;

import com.norlatix.wallet.api.WalletApiKeys;

public class TradeRecordConstants extends WalletApiKeys {
    public static final int PAGE_SIZE_LIMIT = 2000;
}
