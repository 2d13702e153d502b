package com.example.zxjt108.util;

import android.util.Base64;

/**
 * Base64 text of image bytes (no line breaks), as the video SDK's pages take it.
 */
public class Base64Encoder {
    public static String encode(byte[] data) {
        // NO_WRAP gives one line with no trailing newline.
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
