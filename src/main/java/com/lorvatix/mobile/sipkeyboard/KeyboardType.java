package com.lorvatix.mobile.sipkeyboard;

/**
 * Parcelled by ordinal; append new types only at the end.
 */
@obfuscation.rules.annotation.keep.type.Keep
public enum KeyboardType {
	QWERT_KEYBOARD,
	NUMBER_KEYBOARD,
	NUMBER_DECIMAL_KEYBOARD,
	IDENTITY_KEYBOARD,
}
