/*
 * Checks card security codes as exactly three digits and lets only digits be typed, but never asks
 * for or performs any reformatting.
 */
package com.norlatix.common.data;

import android.text.Editable;
import android.text.TextUtils;

public class CvvFormatter extends TextFormatter {

    @Override
    protected boolean shouldReformat(CharSequence text, int start, int count) {
        return false;
    }

    @Override
    public boolean isValid(String cvv) {
        // The empty check runs first, so null returns false before matches is called; "12" and
        // "1234" both fail.
        return !TextUtils.isEmpty(cvv) && cvv.matches("^\\d{3}$");
    }

    @Override
    public boolean isValidChar(char ch) {
        return Character.isDigit(ch);
    }

    @Override
    public void formatEditable(Editable editable) {
        // Nothing to format.
    }

    @Override
    public void reformatEditable(Editable editable) {
        // Nothing to reformat.
    }
}
