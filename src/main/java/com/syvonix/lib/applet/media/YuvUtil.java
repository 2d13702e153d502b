package com.syvonix.lib.applet.media;

/**
 * Camera frame conversions on YUV 4:2:0 data, in plain Java: I420 (Y, U, V planes), NV21 (Y, then
 * V and U interleaved) and NV12 (Y, then U and V interleaved). Callers pass the destination buffer.
 */
public final class YuvUtil {

    public static final Companion Companion = new Companion();

    private YuvUtil() {
    }

    public static final class Companion {

        private Companion() {
        }

        public void yuvI420ToNV21(byte[] src, int width, int height, byte[] dst) {
            // Both buffers hold ySize * 3 / 2 bytes. For example, 640x480 gives ySize 307200,
            // quarter 76800 and 460800 bytes. Odd sizes truncate the chroma size.
            int ySize = width * height;
            int quarter = ySize / 4;
            System.arraycopy(src, 0, dst, 0, ySize);
            for (int i = 0; i < quarter; i++) {
                // NV21 puts V first in each pair, and in I420, V is the plane after U.
                dst[ySize + 2 * i] = src[ySize + quarter + i];
                dst[ySize + 2 * i + 1] = src[ySize + i];
            }
        }

        public void yuvNV12ToI420(byte[] src, int width, int height, byte[] dst) {
            int ySize = width * height;
            int quarter = ySize / 4;
            System.arraycopy(src, 0, dst, 0, ySize);
            for (int i = 0; i < quarter; i++) {
                // NV12 pairs are U then V, so even bytes go to the U plane and odd bytes to the V
                // plane.
                dst[ySize + i] = src[ySize + 2 * i];
                dst[ySize + quarter + i] = src[ySize + 2 * i + 1];
            }
        }

        public void yuvMirrorI420LeftRight(byte[] src, int width, int height, byte[] dst) {
            mirrorPlane(src, 0, width, height, dst);
            int ySize = width * height;
            // Chroma planes are width/2 by height/2. dst keeps the same layout and offsets as src.
            // src and dst must be different arrays, or the mirrored half is overwritten before it
            // is read.
            mirrorPlane(src, ySize, width / 2, height / 2, dst);
            mirrorPlane(src, ySize + ySize / 4, width / 2, height / 2, dst);
        }

        /** Rotates clockwise by 90, 180 or 270 degrees; other angles copy the frame. */
        public void yuvRotateI420(byte[] src, int width, int height, byte[] dst, int degrees) {
            int ySize = width * height;
            rotatePlane(src, 0, width, height, dst, degrees);
            rotatePlane(src, ySize, width / 2, height / 2, dst, degrees);
            rotatePlane(src, ySize + ySize / 4, width / 2, height / 2, dst, degrees);
        }

        /** Scales to dstWidth x dstHeight by nearest sample (the filter mode is not distinguished). */
        public void yuvScaleI420(byte[] src, int width, int height, byte[] dst, int dstWidth, int dstHeight, int filterMode) {
            int ySize = width * height;
            int dstYSize = dstWidth * dstHeight;
            scalePlane(src, 0, width, height, dst, 0, dstWidth, dstHeight);
            // The chroma offsets come from the destination's size, because the output planes
            // differ in size from the input planes.
            scalePlane(src, ySize, width / 2, height / 2, dst, dstYSize, dstWidth / 2, dstHeight / 2);
            scalePlane(src, ySize + ySize / 4, width / 2, height / 2, dst, dstYSize + dstYSize / 4, dstWidth / 2, dstHeight / 2);
        }

        /** NV21 to RGBA (4 bytes a pixel, opaque), BT.601 limited range. */
        public void convertNv21(byte[] nv21, byte[] rgba, int width, int height) {
            int ySize = width * height;
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Luma below 16 is treated as black instead of going negative.
                    int yy = Math.max(0, (nv21[y * width + x] & 0xFF) - 16);
                    // One V,U pair serves each 2x2 block: chroma row y/2 of width bytes, at even
                    // column x&~1. For example, x=5 and y=3 read from ySize + width + 4.
                    int uv = ySize + (y / 2) * width + (x & ~1);
                    int v = (nv21[uv] & 0xFF) - 128;
                    int u = (nv21[uv + 1] & 0xFF) - 128;
                    int i = (y * width + x) * 4;
                    rgba[i] = (byte) clamp((int) (1.164f * yy + 1.596f * v));
                    rgba[i + 1] = (byte) clamp((int) (1.164f * yy - 0.813f * v - 0.391f * u));
                    rgba[i + 2] = (byte) clamp((int) (1.164f * yy + 2.018f * u));
                    // Alpha is always 255.
                    rgba[i + 3] = (byte) 0xFF;
                }
            }
        }

        private static int clamp(int value) {
            return Math.max(0, Math.min(255, value));
        }

        private static void mirrorPlane(byte[] src, int offset, int w, int h, byte[] dst) {
            for (int y = 0; y < h; y++) {
                int row = offset + y * w;
                for (int x = 0; x < w; x++) {
                    dst[row + x] = src[row + w - 1 - x];
                }
            }
        }

        private static void rotatePlane(byte[] src, int offset, int w, int h, byte[] dst, int degrees) {
            // Negative and large angles are normalised first, for example -90 to 270 and 450 to
            // 90.
            int d = ((degrees % 360) + 360) % 360;
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    int to;
                    if (d == 90) {
                        // For 90 and 270 degrees, the output plane is h wide and w high, so the
                        // caller must swap width and height afterwards.
                        to = x * h + (h - 1 - y);
                    } else if (d == 180) {
                        to = (h - 1 - y) * w + (w - 1 - x);
                    } else if (d == 270) {
                        to = (w - 1 - x) * h + y;
                    } else {
                        to = y * w + x;
                    }
                    dst[offset + to] = src[offset + y * w + x];
                }
            }
        }

        private static void scalePlane(byte[] src, int srcOffset, int w, int h, byte[] dst, int dstOffset, int dw, int dh) {
            for (int y = 0; y < dh; y++) {
                // The product is taken in long so that y * h can't overflow int. For example,
                // h=480 and dh=240 map y=10 to source row 20.
                int sy = (int) ((long) y * h / dh);
                for (int x = 0; x < dw; x++) {
                    int sx = (int) ((long) x * w / dw);
                    dst[dstOffset + y * dw + x] = src[srcOffset + sy * w + sx];
                }
            }
        }
    }
}
