package com.syvonix.lib.applet.display;

import h.c3.w.k0;
import h.s2.l_2;

import k.g.a.d_2;
import k.g.a.e_2;

public final class ByteArrayUtils {
    @d_2
    public static final byte[][] split(@d_2 byte[] split, int size) {
        k0.f(split, "$this$split");
        int bytesLength = split.length;
        // Chunk count rounds up, e.g. 10 bytes with size 4 gives 3 chunks of 4, 4 and 2 bytes; an
        // empty input gives no chunks.
        int pile = (int) (Math.ceil((double) bytesLength / (double) size));
        byte[][] result = new byte[][]{};
        int index = 0;
        int left = 0;
        int right;
        while (index < pile) {
            left = index * size;
            right = left + size;
            if (right > bytesLength) {
                right = bytesLength;
            }
            // Each append builds a new outer array, so cost grows quadratically with the chunk
            // count.
            result = l_2.a(result, l_2.a(split, left, right));
            ++index;
        }
        return result;
    }

    @d_2
    public static final byte[] concat(@d_2 byte[] merge, @d_2 byte[] another) {
        k0.f(merge, "$this$merge");
        k0.f(another, "another");
        int arrayOneLen = merge.length;
        int arrayTwoLen = another.length;
        byte[] newArray = new byte[arrayOneLen + arrayTwoLen];


        System.arraycopy(merge, 0, newArray, 0, arrayOneLen);
        System.arraycopy(another, 0, newArray, arrayOneLen, arrayTwoLen);
        return newArray;
    }

    @e_2
    public static final byte[] mergeAll(@d_2 byte[][] merge) {
        k0.f(merge, "$this$merge");
        byte[] result = null;
        byte[] data;
        int pile = merge.length;
        // An empty input returns null, and a single chunk is returned as is without copying.
        if (pile == 0) {
            return null;
        } else if (pile == 1) {
            return merge[0];
        }
        result = merge[0];
        for (int i = 1; i < pile; i++) {
            data = merge[i];
            // Null chunks after the first are skipped; if the first chunk is null, the result
            // stays null.
            if (data != null) {
                result = result != null ? concat(result, data) : null;
            }
        }
        return result;
    }
}
