/*
 * Renders a string as a square QR code bitmap. ZXing encodes the content into a module matrix of
 * the requested size, and each set module becomes an opaque black pixel while every other pixel
 * stays fully transparent.
 */
package com.xiaomi.jr.qrcodescanner.qrcode;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.Hashtable;

public final class QrCodeGenerator {
    private static final int BLACK_COLOR = 0xFF000000;

    /**
     * The single width is passed as both width and height, so the matrix and the returned bitmap
     * are square.
     */
    public static Bitmap createQrBitmap(String content, int width) throws WriterException {
        Hashtable<EncodeHintType, String> hints = new Hashtable<>();
        // UTF-8 makes non-ASCII content encode as UTF-8 bytes rather than in the writer's default
        // character set.
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");

        BitMatrix matrix = new MultiFormatWriter().encode(content, BarcodeFormat.QR_CODE, width, width, hints);

        int w = matrix.getWidth();
        int h = matrix.getHeight();

        // Java zero-fills the array, so unset modules stay 0, which is a transparent pixel. Pixels
        // are indexed row-major: with w=200, x=3 and y=2 the index is 403.
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                if (matrix.get(x, y)) {
                    pixels[y * w + x] = BLACK_COLOR;
                }
            }
        }
        // ARGB_8888 keeps the alpha channel, which leaves the unset pixels transparent. setPixels
        // reads with stride w to match the row-major layout.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }
}
