// Stand-in for the transit-card reader library's byte wrapper. Not the vendor's code.
package com.dalmedor.smartcard;

import java.util.Arrays;

public final class ByteArray {
    private final byte[] bytes;

    private ByteArray(byte[] bytes) {
        this.bytes = bytes;
    }

    public static ByteArray wrap(byte[] data) {
        return new ByteArray(data.clone());
    }

    public static ByteArray wrap(byte[] data, int offset, int length) {
        return new ByteArray(Arrays.copyOfRange(data, offset, offset + length));
    }

    public byte[] toBytes() {
        return bytes.clone();
    }

    public int length() {
        return bytes.length;
    }

    @Override
    public String toString() {
        return Coder.bytesToHexString(bytes);
    }
}
