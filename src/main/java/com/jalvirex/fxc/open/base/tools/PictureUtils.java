package com.jalvirex.fxc.open.base.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Photo helpers of the account-opening screens: decode at a bounded size, tint drawables with the
 * page's main colour, and save photos (with a watermark, under a size limit) as files.
 */
public final class PictureUtils {

    private PictureUtils() {
    }

    /**
     * The largest power of two that keeps both sides at or above the request. For 4000x3000 with
     * 1000x750 it gives 4 (1000x750). A request of 0 or less gives 1.
     */
    static int sampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int size = 1;
        if (reqWidth <= 0 || reqHeight <= 0) {
            return size;
        }
        while (options.outWidth / (size * 2) >= reqWidth && options.outHeight / (size * 2) >= reqHeight) {
            size *= 2;
        }
        return size;
    }

    /** The picture in data decoded at no less than about reqWidth x reqHeight. */
    public static Bitmap getSmallBitmap(byte[] data, int reqWidth, int reqHeight) {
        if (data == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass reads only the bounds into options and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        options.inSampleSize = sampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        // BitmapFactory returns null when data is not a decodable image.
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    public static Bitmap loadBitmapWithByte(byte[] data) {
        return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    public static Bitmap loadBitmapWithFile(String path) {
        return TextUtils.isEmpty(path) ? null : BitmapFactory.decodeFile(path);
    }

    /** Tints the drawable with a colour such as "#FF3366"; an empty or bad colour leaves it. */
    public static Drawable setDrawableColor(Drawable drawable, String color) {
        if (drawable == null || TextUtils.isEmpty(color)) {
            return drawable;
        }
        try {
            // parseColor throws IllegalArgumentException for an unknown name or bad hex; that case
            // leaves the drawable untinted.
            return setDrawableColor(drawable, Color.parseColor(color));
        } catch (IllegalArgumentException e) {
            return drawable;
        }
    }

    public static Drawable setDrawableColor(Drawable drawable, int color) {
        if (drawable == null) {
            return null;
        }
        // mutate stops the tint from reaching other drawables loaded from the same resource, since
        // they share state.
        Drawable tinted = drawable.mutate();
        // SRC_IN keeps the drawable's alpha and replaces its colours, giving the shape in one
        // solid colour.
        tinted.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        return tinted;
    }

    /** Saves at path (PNG for a .png name, JPEG otherwise); the path, or null on failure. */
    public static String saveBitmap(Bitmap bitmap, String path) {
        // Quality 100; the PNG format ignores quality.
        return write(bitmap, path, 100);
    }

    public static String saveBitmap(Context context, Bitmap bitmap, String dir, String fileName) {
        return saveBitmap(bitmap, new File(dir, fileName).getPath());
    }

    /** Draws the watermark (stretched) over the photo and saves it as dir/fileName. */
    public static String saveBitmap(Bitmap bitmap, Bitmap watermark, String dir, String fileName) {
        // A maxKb of 0 saves without a size limit.
        return saveBitmap(bitmap, 0, watermark, dir, fileName);
    }

    /**
     * Saves dir/fileName (given as the last two names) with the watermark over the photo, at no
     * more than maxKb kilobytes when maxKb is above 0.
     */
    public static String saveBitmap(Bitmap bitmap, int maxKb, Bitmap watermark, String... dirAndName) {
        // Only the last two names are used: ("a", "b", "c") saves b/c.
        if (bitmap == null || dirAndName == null || dirAndName.length < 2) {
            return null;
        }
        Bitmap out = bitmap;
        if (watermark != null) {
            // Drawing needs a mutable bitmap. The copy also leaves the caller's bitmap unmarked.
            out = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            Canvas canvas = new Canvas(out);
            // The watermark is stretched to the photo's exact size, so its aspect ratio is not
            // kept.
            canvas.drawBitmap(Bitmap.createScaledBitmap(watermark, out.getWidth(), out.getHeight(), true), 0, 0, null);
        }
        return qualityCompressAndSaveBitmap(out, maxKb, dirAndName[dirAndName.length - 2], dirAndName[dirAndName.length - 1]);
    }

    /** Saves dir/fileName as JPEG, lowering the quality until it fits maxKb (0: no limit). */
    public static String qualityCompressAndSaveBitmap(Bitmap bitmap, int maxKb, String dir, String fileName) {
        if (bitmap == null) {
            return null;
        }
        int quality = 100;
        // Quality drops in steps of 10 but never below 10, so the file can still exceed maxKb.
        // Integer division allows just under one extra kilobyte: with maxKb 200, 205,823 bytes
        // gives 200 and passes.
        if (maxKb > 0) {
            ByteArrayOutputStream probe = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, probe);
            while (probe.size() / 1024 > maxKb && quality > 10) {
                probe.reset();
                quality -= 10;
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, probe);
            }
        }
        // The format still comes from the name: a .png fileName is written as PNG, and the chosen
        // quality has no effect.
        return write(bitmap, new File(dir, fileName).getPath(), quality);
    }

    private static String write(Bitmap bitmap, String path, int quality) {
        if (bitmap == null || TextUtils.isEmpty(path)) {
            return null;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        // Missing parent folders are created; if that fails, nothing is written.
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return null;
        }
        // Upper-case ".PNG" also selects PNG.
        Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        // try-with-resources closes the stream. A false result from compress returns null.
        try (FileOutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(format, quality, out) ? file.getPath() : null;
        } catch (IOException e) {
            MyLogger.e("PictureUtils", "save " + path + ": " + e.getMessage());
            return null;
        }
    }
}
