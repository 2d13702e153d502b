/*
 * Supplies the Glide GIF decoder with newly allocated bitmaps and arrays rather than pooled ones.
 * Released bitmaps are recycled at once, and released arrays are left for the garbage collector.
 */
package com.jalvirex.fxc.tchatrecord.view.gifview;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.gifdecoder.GifDecoder;

final class SimpleBitmapProvider implements GifDecoder.BitmapProvider {

    @NonNull
    @Override
    public Bitmap obtain(int width, int height, Bitmap.Config config) {
        return Bitmap.createBitmap(width, height, config);
    }

    @ Override
    public byte[] obtainByteArray(int size) {
        return new byte[size];
    }

    @ Override
    public int[] obtainIntArray(int size) {
        return new int[size];
    }

    /**
     * After recycling, the bitmap's pixels are gone, so the bitmap cannot be drawn or read once it
     * is handed back.
     */
    @ Override
    public void release(Bitmap bitmap) {
        bitmap.recycle();
    }

    @ Override
    public void release(byte[] bytes) {}

    @ Override
    public void release(int[] ints) {}
}
