package com.norlatix.facelive.crypto;

import android.util.Base64;

public class Base64Utils2{
    private Base64Utils2() {}

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decode(String str) {
        return Base64.decode(str, Base64.DEFAULT);
    }
}
