/*
 * Cuts a byte array into fixed-size chunks and joins arrays back together; for non-empty input,
 * mergeAll over split's output rebuilds the original bytes in order.
 */
package com.syvonix.lib.applet.display;

import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.ArraysKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ByteArrayUtils {
    @NotNull
    public static final byte[][] split(@NotNull byte[] split, int size) {
        Intrinsics.checkParameterIsNotNull(split, "$this$split");
        int bytesLength = split.length;
        // Chunk count rounds up: 10 bytes with size 4 gives 3 chunks of 4, 4 and 2 bytes; size
        // must be positive.
        int pile = (int) (Math.ceil((double) bytesLength / (double) size));
        byte[][] result = new byte[][]{};
        int index = 0;
        int left = 0;
        int right;
        while (index < pile) {
            left = index * size;
            right = left + size;
            // The last chunk is clipped to the array end, so it may be shorter than size.
            if (right > bytesLength) {
                right = bytesLength;
            }
            result = (byte[][]) ArraysKt.plus(result, ArraysKt.copyOfRange(split, left, right));
            ++index;
        }
        return result;
    }

    @NotNull
    public static final byte[] concat(@NotNull byte[] merge, @NotNull byte[] another) {
        Intrinsics.checkParameterIsNotNull(merge, "$this$merge");
        Intrinsics.checkParameterIsNotNull(another, "another");
        int arrayOneLen = merge.length;
        int arrayTwoLen = another.length;
        byte[] newArray = new byte[arrayOneLen + arrayTwoLen];


        System.arraycopy(merge, 0, newArray, 0, arrayOneLen);
        System.arraycopy(another, 0, newArray, arrayOneLen, arrayTwoLen);
        return newArray;
    }

    @Nullable
    public static final byte[] mergeAll(@NotNull byte[][] merge) {
        Intrinsics.checkParameterIsNotNull(merge, "$this$merge");
        byte[] result = null;
        byte[] data;
        int pile = merge.length;
        // Empty input gives null, and a single element is returned itself rather than a copy.
        if (pile == 0) {
            return null;
        } else if (pile == 1) {
            return merge[0];
        }
        result = merge[0];
        for (int i = 1; i < pile; i++) {
            data = merge[i];
            // Null elements after the first are skipped; if the first element is null the result
            // stays null.
            if (data != null) {
                result = result != null ? concat(result, data) : null;
            }
        }
        return result;
    }
}
