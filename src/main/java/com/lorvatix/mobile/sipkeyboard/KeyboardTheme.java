package com.lorvatix.mobile.sipkeyboard;

/**
 * Parcelled by ordinal, so reordering changes the wire format.
 */
@obfuscation.rules.annotation.keep.type.Keep
public enum KeyboardTheme {
	DARK, LIGHT
}
