package com.jalvirex.fxc.open.base.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;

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
            // The first pass reads only the dimensions; a stream can't be rewound, so the uri is
            // opened twice.
            options.inJustDecodeBounds = true;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            // The second pass decodes at the sample size computed from those dimensions.
            options.inSampleSize = PictureUtils.sampleSize(options, maxWidth, maxHeight);
            options.inJustDecodeBounds = false;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                // decodeStream can still return null for data that isn't an image.
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (IOException | SecurityException e) {
            MyLogger.e("BitmapUtils", "loadBitmapWithUri: " + e.getMessage());
            return null;
        }
    }

    /** Saves as JPEG (PNG for a .png name) at path; IOException when it can't be written. */
    public static boolean saveBitmap(Bitmap bitmap, String path) throws IOException {
        // A null result counts as not written, so this method never returns false.
        if (PictureUtils.saveBitmap(bitmap, path) == null) {
            throw new IOException("can't save " + path);
        }
        return true;
    }

    /** Saves as path/fileName; the saved file's path, or null when not written. */
    public static String saveBitmap(Bitmap bitmap, String path, String fileName) {
        // path is the directory, e.g. /x with a.jpg gives /x/a.jpg.
        String file = new File(path, fileName).getPath();
        try {
            return saveBitmap(bitmap, file) ? file : null;
        } catch (IOException e) {
            return null;
        }
    }

    /** The bitmap as JPEG (quality 100) in Base64, without line breaks. */
    public static String bitmapToBase64(Bitmap bitmap) {
        return compressBitmapQualityWithBase64(bitmap, 100);
    }

    /** The bitmap as JPEG of the given quality (0-100) in Base64, without line breaks. */
    public static String compressBitmapQualityWithBase64(Bitmap bitmap, int quality) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        // NO_WRAP leaves out the line breaks the default encoding puts in every 76 characters.
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * The bitmap scaled down so that its longer side is at most maxSide pixels (never scaled up),
     * as JPEG in Base64.
     */
    public static String compressBitmapSizeWithBase64(Bitmap bitmap, int maxSide) {
        if (bitmap == null) {
            return null;
        }
        int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        Bitmap scaled = bitmap;
        // Only shrinks: 4000x3000 with maxSide 1000 gives ratio 0.25 and 1000x750; maxSide of 0 or
        // less keeps the size.
        if (maxSide > 0 && longer > maxSide) {
            float ratio = (float) maxSide / longer;
            // At least 1 px per side, so very thin images still scale.
            scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * ratio)),
                    Math.max(1, Math.round(bitmap.getHeight() * ratio)), true);
        }
        return bitmapToBase64(scaled);
    }

    /** The file's bytes in Base64, without line breaks; null if it can't be read. */
    public static String fileToBase64(String path) {
        if (path == null) {
            return null;
        }
        try (java.io.FileInputStream in = new java.io.FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (IOException e) {
            MyLogger.e("BitmapUtils", "fileToBase64: " + e.getMessage());
            return null;
        }
    }

    /** The image of a Base64 text (a "data:...;base64," prefix is skipped); null if not an image. */
    public static Bitmap base64ToBitmap(String base64) {
        if (base64 == null) {
            return null;
        }
        // Everything up to and including "base64," is dropped, e.g. "data:image/png;base64,AAAA"
        // gives "AAAA".
        int comma = base64.indexOf("base64,");
        if (comma >= 0) {
            base64 = base64.substring(comma + "base64,".length());
        }
        try {
            // Invalid Base64 throws IllegalArgumentException; valid text that isn't an image
            // decodes to null.
            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** Lowers the JPEG quality until the image is at most maxKb kilobytes. */
    public static Bitmap compressImage(Bitmap image, int maxKb) {
        if (image == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        image.compress(Bitmap.CompressFormat.JPEG, quality, out);
        // Quality falls in steps of 10 from 100 to at least 10; size is compared in whole
        // kilobytes, so 1535 bytes counts as 1. If quality 10 is still too big, that result is
        // returned.
        while (out.size() / 1024 > maxKb && quality > 10) {
            out.reset();
            quality -= 10;
            image.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        // The bitmap returned is decoded from the compressed JPEG, not the input.
        return BitmapFactory.decodeStream(new ByteArrayInputStream(out.toByteArray()));
    }
}
