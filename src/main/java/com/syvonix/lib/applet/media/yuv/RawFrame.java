/*
 * Wraps a frame's byte array. The constructor rejects null through Kotlin's parameter check, and
 * getData returns the stored reference.
 */
package com.syvonix.lib.applet.media.yuv;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public class RawFrame {
    @NotNull
    private final byte[] data;

    public RawFrame(@NotNull byte[] data, int width, int height, int rotation) {
        Intrinsics.checkParameterIsNotNull(data, "data");
        this.data = data;
    }

    @NotNull
    public final byte[] getData() {
        return this.data;
    }
}
