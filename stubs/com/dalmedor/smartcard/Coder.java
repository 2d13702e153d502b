// Stand-in for the transit-card reader library's hex coder. Not the vendor's code.
package com.dalmedor.smartcard;

public class Coder {
    public static String bytesToHexString(byte[] data) {
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }
}
