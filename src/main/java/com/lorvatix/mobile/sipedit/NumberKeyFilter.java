package com.lorvatix.mobile.sipedit;

import com.lorvatix.mobile.sipedit.touch.KeyInputValidator;
import com.lorvatix.mobile.sipedit.touch.SipEditText;

/**
 * The number keyboard takes digits only.
 */
public class NumberKeyFilter implements KeyInputValidator {

    @Override
    public boolean validate(SipEditText editText, String input) {
        // "+" also lets several digits through at once, such as "123". An empty string is
        // rejected.
        return input != null && input.matches("[0-9]+");
    }
}
