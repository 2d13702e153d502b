package com.lorvatix.mobile.sipkeyboard.layout;

/**
 * Turns a key label into the long stored as that key's label hash.
 */
public interface StringHasher {
    /**
     * May receive null when labelOf finds no label.
     */
    long hash(String value);
}
