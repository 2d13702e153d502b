package com.lorvatix.mobile.sipedit;

import android.text.TextUtils;

import com.lorvatix.mobile.sipedit.touch.KeyInputValidator;
import com.lorvatix.mobile.sipedit.touch.SipEditText;

/**
 * The full keyboard: a typed character is taken when it matches the field's input regex, or
 * always when no regex is set.
 */
public class DefaultKeyFilter implements KeyInputValidator {

    @Override
    public boolean validate(SipEditText editText, String input) {
        String regex = editText.getInputRegex();
        // String.matches must match the whole input, so the regex describes one whole character,
        // such as "[A-Za-z0-9]".
        return TextUtils.isEmpty(regex) || input.matches(regex);
    }
}
