/*
 * Helpers for Android bitmaps: centred-crop geometry, rotation and enlargement that recycle their
 * input, JPEG encoding to files, bytes and Base64, and memory-saving decoding. The sampled
 * decoders first read only the image bounds, pass them to calculateInSampleSize to pick a
 * power-of-two divisor, then decode again at that size. readImageDegree returns an EXIF rotation
 * that rotateBitmap can apply. Most failures yield null, false or 0 rather than an exception.
 */
package com.xiaomi.jr.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.xiaomi.jr.common.opt.UncheckedException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {

    /**
     * Quality passed to every JPEG compress call in this class, on the 0 to 100 scale.
     */
    public static final int JPEG_QUALITY = 70;

    /**
     * Result of calculateCropParams: a centred crop rectangle in source pixels, plus the factor
     * that scales it to the target size.
     */
    public static class CropParams {
        public float scale;
        public int left;
        public int top;
        public int width;
        public int height;
    }

    public static CropParams calculateCropParams(Bitmap srcBitmap, int dstWidth, int dstHeight) {
        CropParams cropParams = new CropParams();
        float width = (float) srcBitmap.getWidth();
        float height = (float) srcBitmap.getHeight();
        // Takes the smaller of the two source-to-target ratios, so the crop has the target's
        // aspect and fits inside the source on both axes. Example: a 1000x800 source with a
        // 500x500 target gives ratios 2 and 1.6, so scale is 1.6, the crop is 800x800 at left 100
        // and top 0, and the stored scale is 0.625.
        float scale = width / ((float) dstWidth) <= height / ((float) dstHeight) ? width / ((float) dstWidth) : height / ((float) dstHeight);
        float croppedWidth = ((float) dstWidth) * scale;
        float croppedHeight = ((float) dstHeight) * scale;
        float left = (width - croppedWidth) / 2.0f;
        float top = (height - croppedHeight) / 2.0f;
        cropParams.scale = 1.0f / scale;
        cropParams.left = (int) left;
        cropParams.top = (int) top;
        cropParams.width = (int) croppedWidth;
        cropParams.height = (int) croppedHeight;
        return cropParams;
    }

    /**
     * Scales the whole source to dstSize first and then cuts cropRect out of that result, so
     * cropRect is in scaled coordinates and must lie within dstSize.
     */
    public static Bitmap cropAndScale(Rect cropRect, Bitmap srcBitmap, Point dstSize) {
        int cropWidth = cropRect.right - cropRect.left;
        int cropHeight = cropRect.bottom - cropRect.top;
        return Bitmap.createBitmap(Bitmap.createScaledBitmap(srcBitmap, dstSize.x, dstSize.y, false), cropRect.left, cropRect.top, cropWidth, cropHeight);
    }

    /**
     * Writes the bitmap as JPEG to the path and returns false if the parent directory can't be
     * made or the write throws; the stream is closed either way.
     */
    public static boolean saveBitmap(Bitmap bitmap, String file) {
        if (!FileUtils.ensureParentDir(file)) {
            return false;
        }

        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
            out.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            Utils.closeSafely(out);
        }
    }

    public static byte[] bitmapToBytes(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
        return out.toByteArray();
    }

    /**
     * Base64 without line breaks, matching the NO_WRAP flag that decodeBase64Bitmap uses.
     */
    public static String encodeBitmapToBase64(Bitmap bitmap) {
        byte[] bytes = bitmapToBytes(bitmap);
        return bytes != null ? Base64.encodeToString(bytes, Base64.NO_WRAP) : null;
    }

    public static Bitmap decodeBase64Bitmap(String base64Img) {
        byte[] array = Base64.decode(base64Img, Base64.NO_WRAP);
        // decodeByteArray yields null when the bytes are not a decodable image.
        return array != null ? BitmapFactory.decodeByteArray(array, 0, array.length) : null;
    }

    /**
     * Rotates by degree with filtering. On success the source is recycled and must not be used
     * again; if memory runs out, the source is returned unchanged.
     */
    public static Bitmap rotateBitmap(Bitmap srcBitmap, int degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate((float) degree);
        Bitmap bitmap = null;
        try {
            bitmap = Bitmap.createBitmap(srcBitmap, 0, 0, srcBitmap.getWidth(), srcBitmap.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
        }

        if (bitmap == null) {
            bitmap = srcBitmap;
        }
        // Keeps the bitmap from being recycled when the source and the result are the same object.
        if (srcBitmap != bitmap) {
            srcBitmap.recycle();
        }

        return bitmap;
    }

    /**
     * Only enlarges, never shrinks, so that both sides reach at least the minimum while keeping
     * the aspect ratio. Example: 100x200 with a minimum of 300x300 gives ratios 3 and 1.5, so the
     * scale is 3 and the result is 300x600. When scaling happens, the input is recycled.
     */
    public static Bitmap scaleBitmapToFit(Bitmap bitmap, int minWidth, int minHeight) {
        int srcWidth = bitmap.getWidth();
        int srcHeight = bitmap.getHeight();
        if (srcWidth < minWidth || srcHeight < minHeight) {
            float scale = Math.max(((float) minWidth) * 1.0f / ((float) srcWidth), ((float) minHeight) * 1.0f / ((float) srcHeight));
            Matrix m = new Matrix();
            m.preScale(scale, scale);
            Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, srcWidth, srcHeight, m, false);
            bitmap.recycle();
            return newBitmap;
        }
        return bitmap;
    }

    public static void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * An empty path yields null; otherwise the file is read through a file Uri by the Uri decoder.
     */
    public static Bitmap decodeSampledBitmapFromPath(Context context, String bitmapFilePath, int reqWidth, int reqHeight) {
        if (TextUtils.isEmpty(bitmapFilePath)) {
            return null;
        }
        return decodeSampledBitmapFromUri(context, Uri.fromFile(new File(bitmapFilePath)), reqWidth, reqHeight);
    }

    public static Bitmap decodeSampledBitmapFromUri(Context context, Uri bitmapUri, int reqWidth, int reqHeight) {
        Bitmap bitmap = null;
        // A required size of 0 on one axis leaves that axis unlimited when sampling.
        if (context == null || reqWidth < 0 || reqHeight < 0) {
            return null;
        }

        InputStream stream = null;
        try {
            stream = context.getContentResolver().openInputStream(bitmapUri);
            Options opts = new Options();
            // The first pass fills only outWidth and outHeight, without allocating pixels; -1 in
            // either means the stream isn't a decodable image.
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(stream, null, opts);
            stream.close();
            if (!(opts.outWidth == -1 || opts.outHeight == -1)) {
                Options sops = new Options();
                sops.inSampleSize = calculateInSampleSize(opts, reqWidth,
                        reqHeight);
                // The bounds pass consumed the stream, so it is opened again for the real decode.
                stream = context.getContentResolver().openInputStream(bitmapUri);
                bitmap = BitmapFactory.decodeStream(stream, null, sops);
            }
        } catch (IOException e) {
            // Open or read errors leave bitmap null.
            MifiLog.e("compressBitmapWithoutCrop throw exception", e);
        } finally {
            Utils.closeSafely(stream);
        }
        return bitmap;
    }

    /**
     * Same two-pass sampling as the Uri decoder, but over an in-memory array, so nothing has to be
     * reopened.
     */
    @UncheckedException
    public static Bitmap resampleBitmap(Context context, byte[] bitmapBytes, int reqWidth, int reqHeight) {
        Bitmap bitmap = null;
        if (context == null || bitmapBytes == null || reqWidth < 0 || reqHeight < 0) {
            return null;
        }

        Options opts = new Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bitmapBytes, 0, bitmapBytes.length, opts);
        if (!(opts.outWidth == -1 || opts.outHeight == -1)) {
            Options sops = new Options();
            sops.inSampleSize = calculateInSampleSize(opts, reqWidth, reqHeight);
            bitmap = BitmapFactory.decodeByteArray(bitmapBytes, 0, bitmapBytes.length, sops);
        }
        return bitmap;
    }

    private static int calculateInSampleSize(Options opts, int reqWidth, int reqHeight) {
        int height = opts.outHeight;
        int width = opts.outWidth;
        int inSampleSize = 1;
        // Stays at 1 when both requirements are 0 or the image already fits. Otherwise it doubles
        // while halving once more still leaves both sides at or above the request. Example:
        // 4000x3000 at 1000x1000 gives halves of 2000x1500; at 1 both pass, so it becomes 2; at 2
        // the height of 750 fails, so the result is 2 and the image decodes at 2000x1500.
        if ((reqWidth > 0 || reqHeight > 0) && (height > reqHeight || width > reqWidth)) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    public static Bitmap decodeDownsampledUri(Context context, Uri uri) {
        Bitmap bitmap = null;
        InputStream stream = null;
        try {
            Options opts = new Options();
            // Always halves each side, with no bounds pass; the broad catch turns any failure,
            // including a null context, into a logged null.
            opts.inSampleSize = 2;
            opts.inJustDecodeBounds = false;
            // Any failure returns null.
            stream = context.getContentResolver().openInputStream(uri);
            bitmap = BitmapFactory.decodeStream(stream, null, opts);
        } catch (Exception e) {
            MifiLog.e("decodeDownsampledUri throw exception", e);
        } finally {
            Utils.closeSafely(stream);
        }
        return bitmap;
    }

    public static int readImageDegree(String filePath) {
        int degree = 0;
        try {
            int orientation = new ExifInterface(filePath).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // Only the three pure rotations map to degrees; normal, flipped, transposed or missing
            // orientations give 0, as does any read error.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        } catch (Exception e) {
            MifiLog.w("parseImageDegree: " + e);
        }
        return degree;
    }

    /**
     * Decodes an image file scaled down (by powers of two) to about the given size; null when
     * the file can't be read.
     */
    public static Bitmap decodeBitmap(android.content.Context context, String path, int width, int height) {
        android.graphics.BitmapFactory.Options options = new android.graphics.BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        android.graphics.BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Uses the same doubling rule as calculateInSampleSize. Example: 4000x3000 at 1000x1000
        // gives 2, because 3000/4 falls below 1000.
        while ((width > 0 || height > 0) && options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return android.graphics.BitmapFactory.decodeFile(path, options);
    }
}
