/*
 * Theme choices for KeyboardConfig, parceled by ordinal, so DARK is 0 and LIGHT is 1.
 */
package com.lorvatix.mobile.sipkeyboard;

@androidx.annotation.Keep
public enum KeyboardTheme {
	DARK, LIGHT
}
