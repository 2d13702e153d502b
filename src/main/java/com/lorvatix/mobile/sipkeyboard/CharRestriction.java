package com.lorvatix.mobile.sipkeyboard;

/**
 * Constants kept by name so their ordinals stay stable.
 */
@obfuscation.rules.annotation.keep.type.Keep
public enum CharRestriction {
	NONE, ONLY_DIGITAL, ONLY_LETTER, ALL,
}
