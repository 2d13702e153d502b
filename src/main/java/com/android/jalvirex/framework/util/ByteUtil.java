package com.android.jalvirex.framework.util;

/**
 * 基本类型与字节数组互转，低字节在前（小端）
 */
public class ByteUtil {
    public static byte[] intToBytes(int v) {
        // 0x01020304 becomes {0x04, 0x03, 0x02, 0x01}.
        return new byte[]{(byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24)};
    }

    public static int bytesToInt(byte[] b) {
        // Reads only the first 4 bytes; a shorter array throws.
        return (b[0] & 0xff) | (b[1] & 0xff) << 8 | (b[2] & 0xff) << 16 | (b[3] & 0xff) << 24;
    }

    public static byte[] shortToBytes(short v) {
        return new byte[]{(byte) v, (byte) (v >> 8)};
    }

    public static short bytesToShort(byte[] b) {
        // The cast back to short restores the sign bit of b[1].
        return (short) ((b[0] & 0xff) | (b[1] & 0xff) << 8);
    }

    public static byte[] longToBytes(long v) {
        byte[] b = new byte[8];
        for (int i = 0; i < 8; i++) b[i] = (byte) (v >> (8 * i));
        return b;
    }

    public static long bytesToLong(byte[] b) {
        long v = 0;
        // Walks from the last byte down, so b[0] lands in the lowest bits, matching longToBytes.
        for (int i = 7; i >= 0; i--) v = (v << 8) | (b[i] & 0xff);
        return v;
    }

    public static byte[] floatToBytes(float v) {
        // Raw IEEE 754 bits, little-endian like intToBytes.
        return intToBytes(Float.floatToIntBits(v));
    }

    public static float bytesToFloat(byte[] b) {
        return Float.intBitsToFloat(bytesToInt(b));
    }

    public static byte[] doubleToBytes(double v) {
        return longToBytes(Double.doubleToLongBits(v));
    }

    public static double bytesToDouble(byte[] b) {
        return Double.longBitsToDouble(bytesToLong(b));
    }
}
