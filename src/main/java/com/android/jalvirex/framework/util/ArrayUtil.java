package com.android.jalvirex.framework.util;

/**
 * 字节数组拼接与截取
 */
public class ArrayUtil {
    public static byte[] addArray(byte[] first, byte[] second) {
        // Null inputs count as empty, so the result is never null.
        if (first == null) first = new byte[0];
        if (second == null) second = new byte[0];
        byte[] result = new byte[first.length + second.length];
        System.arraycopy(first, 0, result, 0, first.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }

    /** 截取 [start, end) 区间 */
    public static byte[] cutArray(byte[] src, int start, int end) {
        // Requires 0 <= start <= end <= src.length, or it throws. For example, cutArray(b, 2, 5)
        // returns 3 bytes.
        byte[] result = new byte[end - start];
        System.arraycopy(src, start, result, 0, result.length);
        return result;
    }
}
