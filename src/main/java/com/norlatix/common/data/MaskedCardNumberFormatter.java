/*
 * Groups the digits of a card number in an Editable into fours separated by two spaces, and
 * formatEditable then masks all but the last four digits with asterisks; the grouping runs first,
 * so masking works on the grouped text.
 */
package com.norlatix.common.data;

import android.text.Editable;
import android.text.TextUtils;

/**
 * 卡号格式化器
 *
 */
public class MaskedCardNumberFormatter extends TextFormatter {
    final private static String SEPARATOR = "  ";

    @Override
    protected boolean shouldReformat(CharSequence s, int start, int count) {
        if (TextUtils.isEmpty(s)) {
            return false;
        }
        CharSequence subText = s.subSequence(start, start + count);
        String subString = subText.toString();
        int index = subString.indexOf(SEPARATOR, start);
        return index != -1;
    }

    @Override
    public void formatEditable(Editable s) {
        reformatEditable(s);

        // 只保留末尾4位数字，其余替换为*
        int notChangedBits = 4;
        // Walks from the end counting digits only and replaces each digit after the fourth, so
        // "12345678" becomes "****  5678".
        for (int i = s.length() - 1; i >= 0; i--) {
            if (isValidChar(s.charAt(i))) {
                notChangedBits--;
                if (notChangedBits < 0) {
                    s.replace(i, i + 1, "*");
                }
            }
        }
    }

    @Override
    public void reformatEditable(Editable s) {
        removeInvalid(s);
        if (s.length() <= 4) {
            return;
        }

        // 每4位插入一个分隔符
        for (int index = 0, counter = 0; index < s.length(); index++, counter++) {
            if (counter % 4 == 0) {
                if (counter != 0) {
                    s.insert(index, SEPARATOR);
                    index += SEPARATOR.length();
                }
            }
        }
    }

    @Override
    public boolean isValid(String s) {
        return true;
    }

    @Override
    public boolean isValidChar(char ch) {
        return Character.isDigit(ch);
    }

}
