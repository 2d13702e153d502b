/*
 * Transfer module subclass of WalletApiKeys that adds no members.
 */
package com.norlatix.transfer.base;

import com.norlatix.wallet.api.WalletApiKeys;

public class TransferBase extends WalletApiKeys {
}
