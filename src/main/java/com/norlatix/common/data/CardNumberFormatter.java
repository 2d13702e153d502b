/*
 * Formats card-number input in groups of four separated by spaces, and can mask all but the last
 * four digits with asterisks.
 */
package com.norlatix.common.data;

import android.text.Editable;

public class CardNumberFormatter extends TextFormatter {
	private static final char SPACE = ' ';

	@Override
	protected boolean shouldReformat(CharSequence s, int start, int count) {
		// Asks for a reformat only when the changed range start..start+count contains a space.
		for (int idx = start; idx < start + count; ++idx) {
			if (isSpace(s.charAt(idx))) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void formatEditable(Editable editable) {
		reformatEditable(editable);
		int length = 0;
		// Walking from the end and skipping spaces, every character after the fourth is replaced,
		// so 1234 5678 becomes **** 5678.
		for (int i = editable.length() - 1; i >= 0; i--) {
			if (isSpace(editable.charAt(i))) {
				continue;
			}
			length++;
			if (length > 4) {
				editable.replace(i, i + 1, "*");
			}
		}
	}

	@Override
	public void reformatEditable(Editable editable) {
		removeInvalid(editable);
		// 当len > 4时，每隔4个数字添加一个空格
		if (editable.length() <= 4) {
			return;
		}
		// j counts characters visited. A space goes in before each one whose count is a nonzero
		// multiple of four, and i++ steps past it, so 123456789 becomes 1234 5678 9.
		for (int i = 0, j = 0; i < editable.length(); i++) {
			if ((j % 4 == 0) && (j != 0)) {
				editable.insert(i++, Character.toString(SPACE));
			}
			j++;
		}
	}

	@Override
	public boolean isValidChar(char chr) {
		return Character.isDigit(chr);
	}

	public boolean isSpace(char chr) {
		return chr == SPACE;
	}

	@Override
	public boolean isValid(String text) {
		return true;
	}
}
