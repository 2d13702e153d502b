/*
 * Keyboard layout kinds for KeyboardConfig, parceled by ordinal from QWERT_KEYBOARD at 0.
 */
package com.lorvatix.mobile.sipkeyboard;

@androidx.annotation.Keep
public enum KeyboardType {
	QWERT_KEYBOARD,
	NUMBER_KEYBOARD,
	NUMBER_DECIMAL_KEYBOARD,
	IDENTITY_KEYBOARD,
}
