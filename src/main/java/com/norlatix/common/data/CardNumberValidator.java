package com.norlatix.common.data;

import android.text.TextUtils;

/**
 * Card number formatter that also accepts the mask character and checks validity.
 */
public class CardNumberValidator extends CardNumberFormatter {

    private static final char MASK_CHAR = '*';

    @Override
    public boolean isValidChar(char c) {
        // Mask characters count as valid input so a partly masked number survives removeInvalid.
        return super.isValidChar(c) || (MASK_CHAR == c);
    }

    /**
     * Check card number validity by regular expression and luhn algorithm.
     */
    @Override
    public boolean isValid(String cardNumber) {
        // check format
        if (TextUtils.isEmpty(cardNumber) || !cardNumber.matches("^\\d{14,19}$")) {
            return false;
        }

        // luhn algorithm check
        String leadingCardNumber = cardNumber.substring(0, cardNumber.length() - 1);
        if (TextUtils.isEmpty(leadingCardNumber) || leadingCardNumber.trim().length() == 0
                || !leadingCardNumber.matches("\\d+")) {
            return false;
        }

        char[] digits = leadingCardNumber.trim().toCharArray();
        int sum = 0;
        // Walks from the rightmost digit before the check digit; j == 0 marks positions that are
        // doubled.
        for (int i = digits.length - 1, j = 0; i >= 0; i--, j++) {
            int digit = digits[i] - '0';
            // Doubling then summing the digits of the result, e.g. 7 gives 14, adding 1 + 4 = 5.
            sum += j % 2 == 0 ? (2 * digit / 10 + 2 * digit % 10) : digit;
        }
        sum = sum % 10;

        // Expected check digit is (10 - sum % 10) % 10, e.g. sum 67 requires a final digit of 3.
        return (sum == 0 ? '0' : (char) (10 - sum + '0')) == cardNumber.charAt(cardNumber.length()
                - 1);
    }
}
