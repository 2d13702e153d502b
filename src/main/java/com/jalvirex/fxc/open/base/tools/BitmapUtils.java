package com.jalvirex.fxc.open.base.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmap helpers of the scanners and photo screens: the video frame conversions of the liveness
 * utils, plus loading a picked image, saving and compressing.
 */
public class BitmapUtils extends com.jalvirex.fxc.tchatliveness.utils.BitmapUtils {

    /** The image at uri, decoded at no more than about maxWidth x maxHeight; null if unreadable. */
    public static Bitmap loadBitmapWithUri(Context context, Uri uri, int maxWidth, int maxHeight) {
        if (context == null || uri == null) {
            return null;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            options.inSampleSize = PictureUtils.sampleSize(options, maxWidth, maxHeight);
            options.inJustDecodeBounds = false;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (IOException | SecurityException e) {
            MyLogger.e("BitmapUtils", "loadBitmapWithUri: " + e.getMessage());
            return null;
        }
    }

    /** Saves as JPEG (PNG for a .png name) at path; true when written. */
    public static boolean saveBitmap(Bitmap bitmap, String path) {
        return PictureUtils.saveBitmap(bitmap, path) != null;
    }

    /** Saves as path/fileName; true when written. */
    public static boolean saveBitmap(Bitmap bitmap, String path, String fileName) {
        return saveBitmap(bitmap, new File(path, fileName).getPath());
    }

    /** Lowers the JPEG quality until the image is at most maxKb kilobytes. */
    public static Bitmap compressImage(Bitmap image, int maxKb) {
        if (image == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        image.compress(Bitmap.CompressFormat.JPEG, quality, out);
        while (out.size() / 1024 > maxKb && quality > 10) {
            out.reset();
            quality -= 10;
            image.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        return BitmapFactory.decodeStream(new ByteArrayInputStream(out.toByteArray()));
    }
}
