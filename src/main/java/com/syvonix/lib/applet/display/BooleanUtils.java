/*
 * Null-tolerant Boolean tests: isFalse holds only for a non-null false, so a null value counts as
 * both not false and not true.
 */
package com.syvonix.lib.applet.display;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.Nullable;

public final class BooleanUtils {

    public static final boolean isFalse(@Nullable Boolean b) {
        return Intrinsics.areEqual(b, false);
    }

    public static final boolean isNotFalse(@Nullable Boolean b) {
        return !isFalse(b);
    }

    public static final boolean isNotTrue(@Nullable Boolean b) {
        return !Intrinsics.areEqual(b, Boolean.valueOf(true));
    }

}
