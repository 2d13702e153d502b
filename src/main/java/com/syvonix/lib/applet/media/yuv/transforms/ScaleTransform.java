/*
 * Scales an I420 frame by a float factor and rounds each target dimension down to an even number.
 * onTransform works out the target size with predict before it asks the pool for a buffer, so the
 * buffer is sized for the new dimensions rather than the source. YuvUtil then resamples into that
 * buffer. setScale changes the factor for later calls.
 */
package com.syvonix.lib.applet.media.yuv.transforms;

import com.syvonix.lib.applet.media.YuvUtil;
import com.syvonix.lib.applet.media.yuv.Pool;
import com.syvonix.lib.applet.media.yuv.Pool.StatefulBytes;
import com.syvonix.lib.applet.media.yuv.YuvTransform;
import com.syvonix.lib.applet.media.yuv.YuvTransform.Size;
import com.syvonix.lib.applet.media.yuv.YuvTransform.SizedBytes;

import kotlin.Pair;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;

public final class ScaleTransform implements YuvTransform {
    private float scale;

    public ScaleTransform(float scale) {
        this.scale = scale;
    }

    public final void setScale(float scale) {
        this.scale = scale;
    }

    // Default-argument constructor: scale falls back to 1.0 when bit 0 of the mask is set.
    public ScaleTransform(float scale, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? 1.0F : scale);
    }

    @Override
    @NotNull
    public Pair<SizedBytes, StatefulBytes> onTransform(@NotNull SizedBytes sizedBytes, @NotNull Pool pool, boolean evict) {
        Intrinsics.checkParameterIsNotNull(sizedBytes, "src");
        Intrinsics.checkParameterIsNotNull(pool, "pool");
        Size predict = predict(sizedBytes.getSize());
        int width = predict.getWidth();
        int height = predict.getHeight();
        Size size = new Size(width, height);
        StatefulBytes obtain = pool.obtain(size.getByteSize(), evict);
        YuvUtil.Companion.yuvScaleI420(sizedBytes.getBytes(), sizedBytes.getWidth(), sizedBytes.getHeight(), obtain.getBytes(), width, height, 3);
        return new Pair<>(new SizedBytes(obtain.getBytes(), width, height), obtain);
    }

    @Override
    @NotNull
    public Size predict(@NotNull Size size) {
        Intrinsics.checkParameterIsNotNull(size, "size");
        // The int cast truncates, and an odd result drops by one so the half-size I420 chroma
        // planes divide evenly. For example, 650x490 at 0.5 gives 325x245, which becomes 324x244.
        int width = (int) (((float) size.getWidth()) * this.scale);
        int height = (int) (((float) size.getHeight()) * this.scale);
        if (width % 2 != 0) {
            width--;
        }
        if (height % 2 != 0) {
            height--;
        }
        return new Size(width, height);
    }

}
