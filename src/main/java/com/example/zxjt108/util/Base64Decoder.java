package com.example.zxjt108.util;

import android.util.Base64;

/**
 * Bytes of a Base64 text (line breaks allowed).
 */
public class Base64Decoder {
    public static byte[] decodeToBytes(String text) {
        // Invalid Base64 throws IllegalArgumentException.
        return Base64.decode(text, Base64.DEFAULT);
    }
}
