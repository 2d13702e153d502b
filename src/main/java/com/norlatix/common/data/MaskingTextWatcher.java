/*
 * Masks part of the text before the first "@" in an editable, as in an email address, through the
 * inherited maskRange. It never asks for a reformat and accepts every string and character.
 */
package com.norlatix.common.data;

import android.text.Editable;

/**
 * 可编辑文本如果发现邮箱地址，对 @ 之前的部分进行打码
 */
public class MaskingTextWatcher extends TextFormatter {
    private static final int maxLength = 9;

    /**
     * 对 [start, end) 中的一部分进行打码，打码范围取决于其长度
     */
    private void maskRange2(Editable editable, int start, int end) {
        // Length n covers [start, start+n). Example: "abcdef@x" gives n = 6, which hits the 6–12
        // branch, so maskStart 2 and maskLength 5 mask [2, 5), "cde". With n = 2 the range is [1,
        // 2); with n = 13 or more it is [2, 11).
        int maskLength = end - start;
        int maskStart = 0;
        if (maskLength == 1) {
            maskLength = 1;
        }else if (maskLength == 2 || maskLength == 3) {
            maskStart = 1;
        } else if (maskLength == 4 || maskLength == 5) {
            maskStart = 2;
        } else if (maskLength <= 12) {
            maskStart = 2;
            maskLength--;
        } else {
            maskStart = 2;
            maskLength = 11;
        }
        maskRange(editable, maskStart + start, start + maskLength);
    }

    @Override
    protected boolean shouldReformat(CharSequence ori, int cursorStart, int cursorEnd) {
        return false;
    }

    @Override
    public boolean isValid(String matchStr) {
        return true;
    }

    @Override
    public boolean isValidChar(char c) {
        return true;
    }

    @Override
    public void formatEditable(Editable editable) {
        // With no "@", indexOf returns -1, so maskRange2 passes the range [2, -2) to maskRange.
        maskRange2(editable, 0, editable.toString().indexOf("@"));
    }

    @Override
    public void reformatEditable(Editable editable) {}
}
