/*
 * Serializable summary of one NFC card category: a type tag and a card count, plus default-card
 * details that the presenter fills for the transit entry.
 */
package com.norlatix.info.model;

import java.io.Serializable;

public class NfcCardInfo implements Serializable {
    public NfcCardInfo(String nfcType, int quantity) {
        mNfcType = nfcType;
        mCardQuantity = quantity;
    }

    public String mNfcType;

    public int mCardQuantity;

    public String mDefaultCardType = null;

    public int mDefaultCardBalance = Integer.MIN_VALUE;

    public int mExtraInfo = 0;

}
