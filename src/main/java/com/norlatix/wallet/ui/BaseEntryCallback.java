/*
 * Callback through which an entry handler reports failure with a code and message, or that the
 * entry is ready.
 */
package com.norlatix.wallet.ui;

public interface BaseEntryCallback {
    void onEntryFailed(int resultCode, String errMsg);

    void onEntryReady();
}
