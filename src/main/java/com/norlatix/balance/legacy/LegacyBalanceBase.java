/*
 * Empty subclass that inherits WalletApiKeys's members without adding any.
 */
package com.norlatix.balance.legacy;

import com.norlatix.wallet.api.WalletApiKeys;

public class LegacyBalanceBase extends WalletApiKeys {
}
