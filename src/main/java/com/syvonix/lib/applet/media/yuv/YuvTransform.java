package com.syvonix.lib.applet.media.yuv;

import kotlin.jvm.internal.Intrinsics;
import kotlin.Metadata;
import kotlin.Pair;

import org.jetbrains.annotations.NotNull;

@Metadata(bv = {1, 0, 3}, d1 = "\0.\n\u0002\u0018\u0002\n\u0002\u0010\0\n\0\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0010\u000b\n\0\n\u0002\u0018\u0002\n\u0002\b\u0004\bf\u0018\u00002\u00020\u0001:\u0002\u000e\u000fJ,\u0010\u0002\u001a\u000e\u0012\u0004\u0012\u00020\u0004\u0012\u0004\u0012\u00020\u00050\u00032\u0006\u0010\u0006\u001a\u00020\u00042\u0006\u0010\u0007\u001a\u00020\b2\u0006\u0010\t\u001a\u00020\nH&J\u0010\u0010\u000b\u001a\u00020\f2\u0006\u0010\r\u001a\u00020\fH&\u00a8\u0006\u0010", d2 = {"Lcom/syvonix/lib/applet/media/yuv/ITransform;",
        "", "onTransform", "Lkotlin/Pair;", "Lcom/syvonix/lib/applet/media/yuv/ITransform$SizedBytes;",
        "Lcom/syvonix/lib/applet/media/yuv/Pool$StatefulBytes;", "src", "pool",
        "Lcom/syvonix/lib/applet/media/yuv/Pool;", "evict", "", "predict",
        "Lcom/syvonix/lib/applet/media/yuv/ITransform$Size;", "size", "Size", "SizedBytes", "finapplet_release"}, k = 1, mv = {1,
        1, 16})
public interface YuvTransform {

    public static final class Size {
        private final int width;
        private final int height;

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }

        // Byte count of an NV21 frame: full luma plane plus half-size interleaved chroma
        public final int getByteSize() {
            return this.width * this.height / 2 * 3;
        }

        public final int getHeight() {
            return this.height;
        }

        public final int getWidth() {
            return this.width;
        }

        @Override
        @NotNull
        public String toString() {
            return "Size(width=" + this.width + ", height=" + this.height + ")";
        }
    }

    public static final class SizedBytes {
        @NotNull
        private final byte[] bytes;
        @NotNull
        private final Size size;

        public SizedBytes(@NotNull byte[] bytes, int width, int height) {
            this(bytes, new Size(width, height));
        }

        @NotNull
        public final byte[] getBytes() {
            return this.bytes;
        }

        public final int getHeight() {
            return this.size.getHeight();
        }

        @NotNull
        public final Size getSize() {
            return this.size;
        }

        public final int getWidth() {
            return this.size.getWidth();
        }

        public SizedBytes(@NotNull byte[] bytes, @NotNull Size size) {
            Intrinsics.checkParameterIsNotNull(bytes, "bytes");
            Intrinsics.checkParameterIsNotNull(size, "size");
            this.bytes = bytes;
            this.size = size;
        }
    }

    @NotNull
    Pair<SizedBytes, Pool.StatefulBytes> onTransform(@NotNull SizedBytes src, @NotNull Pool pool, boolean evict);

    @NotNull
    Size predict(@NotNull Size size);
}
