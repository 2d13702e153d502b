/*
 * Adapts the keyboard's keyHasher to StringHasher, reading the field on every call so a replaced
 * hasher is picked up.
 */
package com.lorvatix.mobile.sipkeyboard;

import com.lorvatix.mobile.sipkeyboard.layout.StringHasher;

final class SipKeyLookup implements StringHasher {

    private SipKeyboard keyboard;

    SipKeyLookup(SipKeyboard keyboard) {
        this.keyboard = keyboard;
    }

    @Override
    public final long hash(String text) {
        return keyboard.keyHasher.hashText(text);
    }
}
