package com.lorvatix.mobile.sipedit;

import com.lorvatix.mobile.sipedit.touch.KeyInputValidator;
import com.lorvatix.mobile.sipedit.touch.SipEditText;

/**
 * An amount: digits with at most one point, at most decimalPrecision digits after it and at most
 * intPartMaxLen before it (0: no limit). A point can't come first, and a lone "0" is replaced by
 * the next digit (SipEditText), so the integer part has no leading zero.
 */
public class DecimalKeyFilter implements KeyInputValidator {

    private int intPartMaxLen;
    private int decimalPrecision;

    public DecimalKeyFilter(int intPartMaxLen, int decimalPrecision) {
        this.intPartMaxLen = intPartMaxLen;
        this.decimalPrecision = decimalPrecision;
    }

    @Override
    public boolean validate(SipEditText editText, String input) {
        // Each key press gives one character. Anything else is rejected.
        if (input == null || input.length() != 1) {
            return false;
        }
        String text = editText.getText().toString();
        char c = input.charAt(0);
        int point = text.indexOf('.');
        if (c == '.') {
            // A point is taken only after at least one digit, only once, and only when decimals
            // are allowed. "" + "." is rejected, while "12" + "." gives "12.".
            return text.length() > 0 && point < 0 && decimalPrecision > 0;
        }
        if (c < '0' || c > '9') {
            return false;
        }
        if (point >= 0) {
            // This counts the digits after the point. With precision 2, "3.1" takes another digit
            // and "3.14" does not.
            return text.length() - point - 1 < decimalPrecision;
        }
        // A digit after a lone "0" is always taken, whatever the length limit, because SipEditText
        // replaces the zero.
        if (text.equals("0")) {
            return true;
        }
        // For example, with intPartMaxLen 3, "123" rejects a fourth digit.
        return intPartMaxLen <= 0 || text.length() < intPartMaxLen;
    }

    public int getDecimalPrecision() {
        return decimalPrecision;
    }

    public void setDecimalPrecision(int decimalPrecision) {
        this.decimalPrecision = decimalPrecision;
    }

    public int getIntPartMaxLen() {
        return intPartMaxLen;
    }

    public void setIntPartMaxLen(int intPartMaxLen) {
        this.intPartMaxLen = intPartMaxLen;
    }
}
