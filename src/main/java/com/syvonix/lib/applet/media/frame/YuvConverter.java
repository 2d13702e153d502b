/*
 * Rearranges NV21-layout frames held in byte arrays: a full luma plane, then one interleaved
 * chroma row per two luma rows, for width*height*3/2 bytes in total. The singleton crops the
 * frame, rotates it and converts it to four bytes per pixel. rotate90 ends by passing its buffer
 * through the private rotate180. Each call allocates a fresh output array and only reads its
 * input, so calls share no state.
 */
package com.syvonix.lib.applet.media.frame;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class YuvConverter {
    public static final YuvConverter INSTANCE = new YuvConverter();

    // Reverses the luma plane and the interleaved chroma pairs, keeping the byte order inside each pair
    private final byte[] rotate180(byte[] bytes, int width, int height) {
        int frameSize = width * height;
        int totalSize = (frameSize * 3) / 2;
        byte[] output = new byte[totalSize];
        int outIndex = 0;
        for (int inIndex = frameSize - 1; inIndex >= 0; inIndex--) {
            output[outIndex] = bytes[inIndex];
            outIndex++;
        }
        // Walks the chroma area from its last byte, two bytes at a time, so the pairs come out in
        // reverse order while each pair keeps its own byte order.
        for (int chromaIndex = totalSize - 1; chromaIndex >= frameSize; chromaIndex -= 2) {
            output[outIndex] = bytes[chromaIndex - 1];
            output[outIndex + 1] = bytes[chromaIndex];
            outIndex += 2;
        }
        return output;
    }

    @Nullable
    public final byte[] crop(@NotNull byte[] src, int width, int height, int left, int top, int cropWidth, int cropHeight) {
        Intrinsics.checkParameterIsNotNull(src, "src");
        // Returns null when the requested rectangle runs past the frame on either axis.
        if (left > width || top > height || left + cropWidth > width || top + cropHeight > height) {
            return null;
        }
        // Offsets and sizes are aligned down to multiples of 4
        int alignedLeft = (left / 4) * 4;
        int alignedTop = (top / 4) * 4;
        int alignedWidth = (cropWidth / 4) * 4;
        int alignedHeight = (cropHeight / 4) * 4;
        int lumaSize = alignedWidth * alignedHeight;
        // The output holds lumaSize luma bytes plus lumaSize/2 chroma bytes, so an 8x8 aligned
        // crop needs 64 + 32 = 96 bytes.
        byte[] output = new byte[lumaSize / 2 + lumaSize];
        // Shifts chroma destinations so that source chroma row alignedTop/2 lands at lumaSize.
        // With alignedTop 4 and alignedWidth 8, chromaOffset is 64 - 16 = 48, and chroma row 2
        // writes at 16 + 48 = 64.
        int chromaOffset = lumaSize - ((alignedTop / 2) * alignedWidth);
        int srcChromaOffset = (height * width) + alignedLeft;
        int endRow = alignedHeight + alignedTop;
        for (int row = alignedTop; row < endRow; row++) {
            System.arraycopy(src, (row * width) + alignedLeft, output, (row - alignedTop) * alignedWidth, alignedWidth);
            // One chroma row serves two luma rows, so chroma is copied only on even rows. Because
            // alignedTop is a multiple of 4, the first row always copies.
            if (row % 2 == 0) {
                int chromaRow = row >> 1;
                System.arraycopy(src, (chromaRow * width) + srcChromaOffset, output, (chromaRow * alignedWidth) + chromaOffset, alignedWidth);
            }
        }
        return output;
    }

    @NotNull
    public final byte[] rotate270(@NotNull byte[] data, int width, int height) {
        Intrinsics.checkParameterIsNotNull(data, "data");
        int frameSize = width * height;
        int totalSize = (frameSize * 3) / 2;
        byte[] output = new byte[totalSize];
        int col = 0;
        int outIndex = 0;
        while (col < width) {
            // Each source column, read from bottom to top, becomes one output row, so the output
            // luma is height wide and width tall.
            for (int row = height - 1; row >= 0; row--) {
                output[outIndex] = data[(row * width) + col];
                outIndex++;
            }
            col++;
        }
        // Chroma pairs are written from the end of the buffer backwards
        int chromaIndex = totalSize - 1;
        // Visits chroma columns from right to left in steps of two. The odd byte of each pair is
        // written above the even one, so the pairs keep their byte order while the buffer fills
        // backwards.
        for (int chromaCol = width - 1; chromaCol > 0; chromaCol -= 2) {
            for (int chromaRow = 0; chromaRow < height / 2; chromaRow++) {
                int rowStart = (chromaRow * width) + frameSize;
                output[chromaIndex] = data[rowStart + chromaCol];
                chromaIndex--;
                output[chromaIndex] = data[rowStart + (chromaCol - 1)];
                chromaIndex--;
            }
        }
        return output;
    }

    @NotNull
    public final byte[] rotate90(@NotNull byte[] data, int width, int height) {
        Intrinsics.checkParameterIsNotNull(data, "data");
        int frameSize = width * height;
        byte[] output = new byte[((frameSize * 3) / 2)];
        int col = 0;
        int outIndex = 0;
        while (col < width) {
            for (int row = height - 1; row >= 0; row--) {
                output[outIndex] = data[(row * width) + col];
                outIndex++;
            }
            col++;
        }
        // For each column pair, chroma is copied from the bottom chroma row upwards: rowStart
        // starts at the last chroma row and drops by one width per step.
        for (int chromaCol = 0; chromaCol < width; chromaCol += 2) {
            int rowStart = frameSize + (((height / 2) - 1) * width);
            for (int chromaRow = 0; chromaRow < height / 2; chromaRow++) {
                int index = rowStart + chromaCol;
                output[outIndex] = data[index];
                output[outIndex + 1] = data[index + 1];
                outIndex += 2;
                rowStart -= width;
            }
        }
        // The assembled buffer is then reversed by rotate180 before it is returned.
        return rotate180(output, width, height);
    }

    @Nullable
    public final byte[] nv21ToArgb(@NotNull byte[] data, int width, int height) {
        Intrinsics.checkParameterIsNotNull(data, "data");
        int frameSize = width * height;
        byte[] output = new byte[(frameSize * 4)];
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                // Both pixels of a horizontal pair share one chroma pair, which is found at the
                // even column.
                int evenCol = col % 2 == 0 ? col : col - 1;
                int pixel = (row * width) + col;
                int y = data[pixel] & 255;
                int chromaIndex = frameSize + (((row / 2) * width) + evenCol);
                // NV21 stores V before U, so V is the even byte and U the odd one, and both are
                // centred by subtracting 128.
                int u = (data[chromaIndex + 1] & 255) - 128;
                int v = (data[chromaIndex] & 255) - 128;
                int r = y + ((int) (1.370705f * v));
                int g = y - (((int) ((0.698001f * v) + (0.337633f * u))) * 1);
                int b = y + ((int) (1.732446f * u));
                // Channels are clamped to 0..255 before being narrowed to bytes; for y=100 and
                // u=v=0, all three channels are 100.
                if (r < 0) {
                    r = 0;
                } else if (r > 255) {
                    r = 255;
                }
                if (g < 0) {
                    g = 0;
                } else if (g > 255) {
                    g = 255;
                }
                if (b < 0) {
                    b = 0;
                } else if (b > 255) {
                    b = 255;
                }
                int outIndex = pixel * 4;
                // Bytes are written as R, G and B, followed by an opaque 255.
                output[outIndex + 0] = (byte) r;
                output[outIndex + 1] = (byte) g;
                output[outIndex + 2] = (byte) b;
                output[outIndex + 3] = (byte) 255;
            }
        }
        return output;
    }

    private YuvConverter() {
    }
}
