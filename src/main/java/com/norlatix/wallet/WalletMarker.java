package com.norlatix.wallet;

/**
 * Empty package-private marker interface.
 */
interface WalletMarker {
}
