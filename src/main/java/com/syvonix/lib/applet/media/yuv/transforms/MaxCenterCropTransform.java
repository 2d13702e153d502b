package com.syvonix.lib.applet.media.yuv.transforms;

import com.syvonix.lib.applet.media.yuv.Pool;
import com.syvonix.lib.applet.media.yuv.YuvTransform;

import org.jetbrains.annotations.NotNull;

import kotlin.Pair;

/**
 * Crops an I420 frame to the largest centred region with the target's aspect ratio (even sizes, so
 * the chroma planes divide exactly).
 */
public final class MaxCenterCropTransform implements YuvTransform {
    private int targetWidth;
    private int targetHeight;

    public MaxCenterCropTransform(int targetWidth, int targetHeight) {
        this.targetWidth = targetWidth;
        this.targetHeight = targetHeight;
    }

    /** The new aspect ratio applies to later predict and transform calls only. */
    public final void setTargetSize(int targetWidth, int targetHeight) {
        this.targetWidth = targetWidth;
        this.targetHeight = targetHeight;
    }

    @Override
    @NotNull
    public Size predict(@NotNull Size size) {
        int width = size.getWidth();
        int height = size.getHeight();
        // A non-positive target leaves the frame whole, and its size is not made even.
        if (targetWidth <= 0 || targetHeight <= 0) {
            return new Size(width, height);
        }
        // the whole height at the target ratio, unless that is wider than the frame
        int w = (int) ((long) height * targetWidth / targetHeight);
        int h = height;
        // For 1280x960 to 16:9, 960 * 16 / 9 = 1706 is too wide, so the result is 1280 x 720. The
        // long math keeps the products from overflowing int.
        if (w > width) {
            w = width;
            h = (int) ((long) width * targetHeight / targetWidth);
        }
        // & ~1 rounds down to even: 1079 becomes 1078.
        return new Size(w & ~1, h & ~1);
    }

    @Override
    @NotNull
    public Pair<SizedBytes, Pool.StatefulBytes> onTransform(@NotNull SizedBytes src, @NotNull Pool pool, boolean evict) {
        Size out = predict(src.getSize());
        int w = out.getWidth();
        int h = out.getHeight();
        int sw = src.getWidth();
        int sh = src.getHeight();
        // Even offsets make the chroma planes start exactly at top / 2 and left / 2. Cropping
        // 1280x960 to 1280x720 gives left 0 and top 120.
        int left = ((sw - w) / 2) & ~1;
        int top = ((sh - h) / 2) & ~1;
        // The returned StatefulBytes is the pool buffer that d comes from.
        Pool.StatefulBytes obtain = pool.obtain(out.getByteSize(), evict);
        byte[] s = src.getBytes();
        byte[] d = obtain.getBytes();
        for (int y = 0; y < h; y++) {
            System.arraycopy(s, (top + y) * sw + left, d, y * w, w);
        }
        // I420 layout: the Y plane, then the U and V planes, each at half width and half height.
        int srcU = sw * sh;
        int srcV = srcU + (sw / 2) * (sh / 2);
        int dstU = w * h;
        int dstV = dstU + (w / 2) * (h / 2);
        for (int y = 0; y < h / 2; y++) {
            int from = (top / 2 + y) * (sw / 2) + left / 2;
            System.arraycopy(s, srcU + from, d, dstU + y * (w / 2), w / 2);
            System.arraycopy(s, srcV + from, d, dstV + y * (w / 2), w / 2);
        }
        return new Pair<>(new SizedBytes(d, w, h), obtain);
    }
}
