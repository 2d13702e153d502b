package com.jalvirex.base.security;

import org.bouncycastle.util.encoders.Hex;

/**
 * Conversions for the security helpers; BouncyCastle's Hex does the decoding.
 */
public class ConvertUtil {

    /** The bytes of a hex text such as "0a1B", or null for null. */
    public static byte[] hexStringToBytes(String hexString) {
        if (hexString == null) {
            return null;
        }
        // Accepts upper and lower case; text Hex.decode cannot decode throws instead of giving
        // null.
        return Hex.decode(hexString);
    }
}
