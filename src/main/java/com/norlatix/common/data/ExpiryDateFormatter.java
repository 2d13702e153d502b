/*
 * Keeps card expiry input in the form MM/YY while typing and validates it. reformatEditable strips
 * non-digits, keeps at most four digits, zero-pads a month that can only be one digit, and inserts
 * the slash after the month. isValid checks the pattern and then rejects dates that isExpired
 * computes as past. removeInvalid also collapses runs of zeros.
 */
package com.norlatix.common.data;

import android.text.Editable;
import android.text.TextUtils;

import java.util.Calendar;

public class ExpiryDateFormatter extends TextFormatter {
    private static final char SEPARATOR = '/';

    /**
     * Empty input or fewer than four characters counts as expired. The month is the first two
     * characters and the year the last two, so "05/27" and "0527" are read the same way. The year
     * is compared with the current year modulo 100.
     */
    private boolean isExpired(String expiryDate) {
        if (TextUtils.isEmpty(expiryDate)) {
            return true;
        }

        int length = expiryDate.length();
        if (length < 4) {
            return true;
        }
        String monthStr = expiryDate.substring(0, 2);
        String yearStr = expiryDate.substring(length - 2);

        int month = Integer.parseInt(monthStr);
        int year = Integer.parseInt(yearStr);

        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(System.currentTimeMillis());
        int nowYear = now.get(Calendar.YEAR) % 100;
        int nowMonth = now.get(Calendar.MONTH) + 0; // value from 0
        if (nowYear > year || nowYear == year && month < nowMonth) {
            return true;
        }
        return false;
    }

    /**
     * Requests a reformat only when a '/' inside the inserted range sits at index 2. If no
     * separator was inserted, the position stays 0 and the answer is false.
     */
    @Override
    protected boolean shouldReformat(CharSequence text, int start, int count) {
        int separatorPos = 0;
        final int end = start + count;
        for (int i = start; i < end; i++) {
            char ch = text.charAt(i);

            if (isSeparator(ch)) {
                separatorPos = i;
            }
        }

        return separatorPos == 2;
    }

    public boolean isSeparator(char ch) {
        return ch == SEPARATOR;
    }

    /**
     * Traces: "5" becomes "05" and then "05/". "13" becomes "013" and then "01/3", because a
     * second digit above 2 after a non-zero first digit cannot be part of a month. "1234" becomes
     * "12/34".
     */
    @Override
    public void reformatEditable(Editable editable) {
        String origin = editable.toString();
        String formatted = stripInvalid(origin);

        StringBuilder result = new StringBuilder();
        result.append(formatted);

        if (result.length() > 4) {
            result.delete(4, result.length());
        }

        for (int i = 0; i < result.length(); i++) {
            char ch = result.charAt(i);

            boolean hasFirstDigit =
                    (i == 0 && ch > '1' && ch <= '9')
                            || (i == 1 && ch > '2' && result.charAt(0) > '0');
            if (hasFirstDigit) {
                // Only one zero is ever inserted, because of the break.
                result.insert(0, '0');
                break;
            }
        }

        // The inserted zero can push the text to five digits. For example, "9123" becomes "09123",
        // is cut to "0912" and ends as "09/12".
        if (result.length() > 4) {
            result.delete(4, result.length());
        }

        if (result.length() == 2 || result.length() > 2 && result.charAt(2) != SEPARATOR) {
            result.insert(2, SEPARATOR);
        }

        // The Editable is replaced only when the text actually changed, so an already formatted
        // value is not edited again.
        if (!TextUtils.equals(editable, result)) {
            editable.replace(0, editable.length(), result);
        }
    }

    @Override
    public boolean isValid(String expiryDate) {
        // The slash is optional and the first digit must be 0 or 1; the expiry check runs only
        // after the pattern matches.
        return !TextUtils.isEmpty(expiryDate) && expiryDate.matches("^[01]\\d/?\\d{2}$")
                && !isExpired(expiryDate);
    }

    @Override
    public boolean isValidChar(char ch) {
        return Character.isDigit(ch);
    }

    @Override
    public void removeInvalid(Editable editable) {
        super.removeInvalid(editable);

        // remove useless adjacent 0
        for (int i = 1; i < editable.length(); ) {
            if (editable.charAt(i) == '0' && editable.charAt(i - 1) == '0') {
                editable.delete(i, i + 1);
            } else {
                i++;
            }
        }
    }

    @Override
    public void formatEditable(Editable editable) {
        // Nothing to format.
    }
}
