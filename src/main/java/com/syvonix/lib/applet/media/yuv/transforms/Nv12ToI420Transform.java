package com.syvonix.lib.applet.media.yuv.transforms;

import com.syvonix.lib.applet.media.YuvUtil;
import com.syvonix.lib.applet.media.yuv.Pool;
import com.syvonix.lib.applet.media.yuv.Pool.StatefulBytes;
import com.syvonix.lib.applet.media.yuv.YuvTransform;
import com.syvonix.lib.applet.media.yuv.YuvTransform.Size;
import com.syvonix.lib.applet.media.yuv.YuvTransform.SizedBytes;

import kotlin.Metadata;
import kotlin.Pair;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;

@Metadata(bv = {1, 0, 3}, d1 = "\u00000\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0010\u000b\n\0\n\u0002\u0018\u0002\n\u0002\b\u0003\u0018\0 \u000f2\u00020\u0001:\u0001\u000fB\u0005\u00a2\u0006\u0002\u0010\u0002J,\u0010\u0003\u001a\u000e\u0012\u0004\u0012\u00020\u0005\u0012\u0004\u0012\u00020\u00060\u00042\u0006\u0010\u0007\u001a\u00020\u00052\u0006\u0010\b\u001a\u00020\t2\u0006\u0010\n\u001a\u00020\u000bH\u0016J\u0010\u0010\f\u001a\u00020\r2\u0006\u0010\u000e\u001a\u00020\rH\u0016\u00a8\u0006\u0010", d2 = {"Lcom/syvonix/lib/applet/media/yuv/transforms/Nv12ToI420Transform;", "Lcom/syvonix/lib/applet/media/yuv/ITransform;", "()V", "onTransform", "Lkotlin/Pair;", "Lcom/syvonix/lib/applet/media/yuv/ITransform$SizedBytes;", "Lcom/syvonix/lib/applet/media/yuv/Pool$StatefulBytes;", "src", "pool", "Lcom/syvonix/lib/applet/media/yuv/Pool;", "evict", "", "predict", "Lcom/syvonix/lib/applet/media/yuv/ITransform$Size;", "size", "Companion", "finapplet_release"}, k = 1, mv = {1, 1, 16})
public final class Nv12ToI420Transform implements YuvTransform {
    static {
        new Companion(null);
    }

    @Override
    @NotNull
    public Pair<SizedBytes, StatefulBytes> onTransform(@NotNull SizedBytes sizedBytes, @NotNull Pool pool, boolean evict) {
        Intrinsics.checkParameterIsNotNull(sizedBytes, "src");
        Intrinsics.checkParameterIsNotNull(pool, "pool");

        StatefulBytes obtain = pool.obtain(sizedBytes.getSize().getByteSize(), evict);
        Size predict = predict(sizedBytes.getSize());
        YuvUtil.Companion.yuvNV12ToI420(sizedBytes.getBytes(), sizedBytes.getWidth(), sizedBytes.getHeight(), obtain.getBytes());
        return new Pair<>(new SizedBytes(obtain.getBytes(), predict), obtain);
    }

    @Override
    @NotNull
    public Size predict(@NotNull Size size) {
        Intrinsics.checkParameterIsNotNull(size, "size");
        return size;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
