/*
 * Mirrors an I420 frame left to right. onTransform takes its output buffer from the pool at the
 * input's byte size, has YuvUtil write the mirrored frame into it, and returns that frame paired
 * with the pooled buffer backing it. Mirroring keeps dimensions, so predict returns the input size
 * unchanged.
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

public final class MirrorTransform implements YuvTransform {

    @Override
    @NotNull
    public Pair<SizedBytes, StatefulBytes> onTransform(@NotNull SizedBytes sizedBytes, @NotNull Pool pool, boolean evict) {
        Intrinsics.checkParameterIsNotNull(sizedBytes, "src");
        Intrinsics.checkParameterIsNotNull(pool, "pool");
        // The evict flag goes straight to the pool, which decides what it does.
        StatefulBytes obtain = pool.obtain(sizedBytes.getSize().getByteSize(), evict);
        Size predict = predict(sizedBytes.getSize());
        YuvUtil.Companion.yuvMirrorI420LeftRight(sizedBytes.getBytes(), sizedBytes.getWidth(), sizedBytes.getHeight(), obtain.getBytes());
        return new Pair<>(new SizedBytes(obtain.getBytes(), predict), obtain);
    }

    @Override
    @NotNull
    public Size predict(@NotNull Size size) {
        Intrinsics.checkParameterIsNotNull(size, "size");
        return size;
    }
}
