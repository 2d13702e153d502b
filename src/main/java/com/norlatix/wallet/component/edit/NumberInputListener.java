package com.norlatix.wallet.component.edit;

/**
 * Told of every change of the digits in a ShortNumberEditText.
 */
public interface NumberInputListener {
    /**
     * number is the field's whole text, length its character count; both are "" and 0 after
     * clearing.
     */
    void onNumberChanged(String number, int length);
}
