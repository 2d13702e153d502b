/*
 * Generic holder whose constructor only checks that the given weak reference is non-null.
 */
package com.syvonix.lib.applet.display;

import kotlin.jvm.internal.Intrinsics;

import java.lang.ref.WeakReference;

import org.jetbrains.annotations.NotNull;

public final class WeakRefHolder<T> {

    public WeakRefHolder(@NotNull WeakReference<T> weakRef) {
        Intrinsics.checkParameterIsNotNull(weakRef, "weakRef");
    }
}
