package com.lorvatix.mobile.sipedit;

import com.lorvatix.mobile.sipedit.touch.KeyInputValidator;
import com.lorvatix.mobile.sipedit.touch.SipEditText;

/**
 * An 18-character resident ID number: digits, and X only as the last (check) character.
 */
public class IdentityKeyFilter implements KeyInputValidator {

    static final int ID_LENGTH = 18;

    @Override
    public boolean validate(SipEditText editText, String input) {
        if (input == null || input.length() != 1) {
            return false;
        }
        int length = editText.getText().length();
        // Once 18 characters are in, nothing more is taken.
        if (length >= ID_LENGTH) {
            return false;
        }
        char c = input.charAt(0);
        if (c == 'X' || c == 'x') {
            // X or x is taken only as the 18th character, that is when 17 are already in.
            return length == ID_LENGTH - 1;
        }
        return c >= '0' && c <= '9';
    }
}
