/*
 * Maps each Placement alignment constant, shifted to a zero-based index, to a case number 1 to 3
 * that KeyBubbleView switches on to choose its bubble drawable.
 */
package com.lorvatix.mobile.sipkeyboard.view;

import com.lorvatix.mobile.sipkeyboard.layout.Placement;

final class BubbleSideMap {
	static final int[] bubbleSideOrdinals = new int[Placement.copyValues().length];

	static {
		try {
			bubbleSideOrdinals[Placement.ALIGN_LEFT - 1] = 1;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			bubbleSideOrdinals[Placement.ALIGN_RIGHT - 1] = 2;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			bubbleSideOrdinals[Placement.ALIGN_CENTER - 1] = 3;
		} catch (NoSuchFieldError ignored) {
		}

	}
}
