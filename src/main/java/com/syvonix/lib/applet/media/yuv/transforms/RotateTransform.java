/*
 * Rotates an I420 frame by a fixed number of degrees given at construction. onTransform takes a
 * pooled buffer sized from the source's byte size and lets YuvUtil rotate into it. It then labels
 * the output with the size from predict, so quarter turns report swapped width and height.
 */
package com.syvonix.lib.applet.media.yuv.transforms;

import com.syvonix.lib.applet.media.YuvUtil;
import com.syvonix.lib.applet.media.yuv.Pool;
import com.syvonix.lib.applet.media.yuv.Pool.StatefulBytes;
import com.syvonix.lib.applet.media.yuv.YuvTransform;
import com.syvonix.lib.applet.media.yuv.YuvTransform.Size;
import com.syvonix.lib.applet.media.yuv.YuvTransform.SizedBytes;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;

public final class RotateTransform implements YuvTransform {
    private final int degrees;

    public RotateTransform(int degrees) {
        this.degrees = degrees;
    }

    @Override
    @NotNull
    public Pair<SizedBytes, StatefulBytes> onTransform(@NotNull SizedBytes sizedBytes, @NotNull Pool pool, boolean evict) {
        Intrinsics.checkParameterIsNotNull(sizedBytes, "src");
        Intrinsics.checkParameterIsNotNull(pool, "pool");
        StatefulBytes obtain = pool.obtain(sizedBytes.getSize().getByteSize(), evict);
        Size predict = predict(sizedBytes.getSize());
        YuvUtil.Companion.yuvRotateI420(sizedBytes.getBytes(), sizedBytes.getWidth(), sizedBytes.getHeight(), obtain.getBytes(), this.degrees);
        return new Pair<>(new SizedBytes(obtain.getBytes(), predict), obtain);
    }

    /**
     * Degrees that are not multiples of 90, such as 45, and even multiples such as 0 or 180, keep
     * the input size. -90 also swaps, because -90 % 180 is -90, not zero.
     */
    @Override
    @NotNull
    public Size predict(@NotNull Size size) {
        Intrinsics.checkParameterIsNotNull(size, "size");
        // Odd multiples of 90, such as 90 and 270, swap width and height here; for example, 90
        // degrees turns 640x480 into 480x640.
        return (this.degrees % 90 == 0 && this.degrees % 180 != 0) ? new Size(size.getHeight(), size.getWidth()) : new Size(size.getWidth(), size.getHeight());
    }
}
