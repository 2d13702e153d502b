/*
 * Character restriction choices held by KeyboardConfig. A Parcel stores the ordinal, so the order
 * of the constants matters.
 */
package com.lorvatix.mobile.sipkeyboard;

@androidx.annotation.Keep
public enum CharRestriction {
	NONE, ONLY_DIGITAL, ONLY_LETTER, ALL,
}
