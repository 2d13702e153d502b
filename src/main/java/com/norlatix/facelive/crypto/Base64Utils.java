/*
 * Wraps Android Base64: encode emits a single unwrapped line, while decode uses default flags and
 * tolerates line breaks.
 */
package com.norlatix.facelive.crypto;

import android.util.Base64;

public class Base64Utils{
    private Base64Utils() {}

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decode(String str) {
        return Base64.decode(str, Base64.DEFAULT);
    }
}
