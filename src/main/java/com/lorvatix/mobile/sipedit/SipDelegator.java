package com.lorvatix.mobile.sipedit;

import android.widget.EditText;

/**
 * What a secure text field reports to its owner: the keyboard shown or hidden (with its height),
 * the done key, and each change of the input length.
 */
public interface SipDelegator {

    void onKeyboardShown(EditText editText, int keyboardHeight);

    void onKeyboardHidden(EditText editText, int keyboardHeight);

    void onKeyboardDone(EditText editText);

    /**
     * Only the lengths are passed, not the typed text.
     */
    void onTextLengthChanged(int lengthBefore, int lengthAfter);
}
