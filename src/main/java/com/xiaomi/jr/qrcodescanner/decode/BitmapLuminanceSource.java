/*
 * Adapts an Android Bitmap to ZXing's LuminanceSource. The constructor copies the pixels once into
 * a width×height byte array, which getMatrix returns directly and getRow slices.
 */
package com.xiaomi.jr.qrcodescanner.decode;

import android.graphics.Bitmap;

import com.google.zxing.LuminanceSource;

public class BitmapLuminanceSource extends LuminanceSource {

    private byte[] luminances;

    public BitmapLuminanceSource(Bitmap bitmap) {
        super(bitmap.getWidth(), bitmap.getHeight());

        // Pixels are read with stride equal to the width, so pixel (x, y) sits at index y * width
        // + x, the layout getRow uses.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        luminances = new byte[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, getWidth(), 0, 0, getWidth(), getHeight());
        // Keeps only the low byte (blue channel) of each pixel.
        for (int i = 0; i < pixels.length; i++) {
            luminances[i] = (byte) pixels[i];
        }
    }

    @Override
    public byte[] getMatrix() {
        return luminances;
    }

    @Override
    public byte[] getRow(int y, byte[] row) {
        System.arraycopy(luminances, y * getWidth(), row, 0, getWidth());
        return row;
    }


}
