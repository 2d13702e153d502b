/*
 * Checks whether the caller runs on the main thread, and tests membership of a value among varargs
 * by equality.
 */
package com.syvonix.lib.applet.display;

import android.os.Looper;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CommonUtils {

    public static final boolean isMainThread() {
        Looper looper = Looper.getMainLooper();
        Intrinsics.checkExpressionValueIsNotNull(looper, "Looper.getMainLooper()");
        // True only when the main looper's thread is the calling thread.
        return Intrinsics.areEqual(looper.getThread(), Thread.currentThread());
    }

    public static final <T> boolean contains(@Nullable T c, @NotNull T... ts) {
        Intrinsics.checkParameterIsNotNull(ts, "ts");
        // A null value is never reported as contained, even when ts holds a null.
        if (c == null) return false;
        for (T t : ts) {
            if (Intrinsics.areEqual(t, c)) return true;
        }
        return false;
    }
}
