/*
 * Converts an I420 frame into NV21 layout as one step of a YUV transform chain. onTransform
 * borrows a pool buffer sized from the input's byte size, has YuvUtil write the converted planes
 * into it, and returns the frame labelled with unchanged dimensions together with the pooled
 * buffer it lives in.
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

public final class I420ToNv21Transform implements YuvTransform {

    @Override
    @NotNull
    public Pair<SizedBytes, StatefulBytes> onTransform(@NotNull SizedBytes sizedBytes, @NotNull Pool pool, boolean evict) {
        Intrinsics.checkParameterIsNotNull(sizedBytes, "src");
        Intrinsics.checkParameterIsNotNull(pool, "pool");
        StatefulBytes obtain = pool.obtain(sizedBytes.getSize().getByteSize(), evict);
        Size predict = predict(sizedBytes.getSize());
        YuvUtil.Companion.yuvI420ToNV21(sizedBytes.getBytes(), sizedBytes.getWidth(), sizedBytes.getHeight(), obtain.getBytes());
        return new Pair<>(new SizedBytes(obtain.getBytes(), predict), obtain);
    }

    @Override
    @NotNull
    public Size predict(@NotNull Size size) {
        Intrinsics.checkParameterIsNotNull(size, "size");
        // A format change keeps width and height, so the predicted size is the input size.
        return size;
    }
}
