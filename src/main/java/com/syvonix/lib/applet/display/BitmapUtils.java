package com.syvonix.lib.applet.display;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.webkit.WebView;

import kotlin.jvm.internal.Intrinsics;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BitmapUtils {
    /**
     * canvas为true时按内容高度整页绘制，否则使用绘图缓存截图；失败时返回null
     */
    @Nullable
    public static final Bitmap snapshot(@NotNull WebView webView, boolean canvas) {
        Intrinsics.checkParameterIsNotNull(webView, "$this$snapshot");
        Bitmap bmp = null;
        try {
            if (canvas) {
                // Height is content height times scale, e.g. 1000 × 2.0 gives 2000 px; RGB_565
                // drops alpha and halves memory compared with ARGB_8888.
                bmp = Bitmap.createBitmap(webView.getMeasuredWidth(), (int) (webView.getContentHeight() * webView.getScale()), Bitmap.Config.RGB_565);
                Canvas bitmapCanvas = new Canvas(bmp);
                webView.draw(bitmapCanvas);
            } else {
                webView.setDrawingCacheEnabled(true);
                // The cache bitmap is copied before the cache is disabled, because disabling it
                // may recycle the cached bitmap.
                bmp = Bitmap.createBitmap(webView.getDrawingCache());
                webView.setDrawingCacheEnabled(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            bmp = null;
        }
        return bmp;
    }

    @Nullable
    public static final Bitmap decodeFile(@Nullable File file, @Nullable BitmapFactory.Options options) {
        // A missing file returns null instead of letting the decoder fail.
        if (file == null || !file.exists()) {
            return null;
        }
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }

    @Nullable
    public static final Drawable toDrawable(@Nullable Bitmap bmp, @Nullable Context context) {
        if (context == null || bmp == null) {
            return null;
        }
        Resources resources = context.getResources();
        return new BitmapDrawable(resources, bmp);
    }

    // File helpers for bitmaps written to disk.

    private BitmapUtils() {
    }

    /**
     * Rewrites the image at srcPath to destPath in format, lowering the JPEG/WEBP quality step by
     * step (PNG: halving the size) until the file is at most maxBytes; a file already that small is
     * copied as it is. False when the image can't be read or written.
     */
    public static boolean compressBitmap(String srcPath, String destPath, android.graphics.Bitmap.CompressFormat format,
                                         long maxBytes) {
        File src = new File(srcPath);
        if (src.length() <= maxBytes) {
            return src.getAbsolutePath().equals(new File(destPath).getAbsolutePath())
                    || com.syvonix.lib.applet.utils.FileUtils.copyFile(srcPath, destPath);
        }
        android.graphics.Bitmap bitmap = android.graphics.BitmapFactory.decodeFile(srcPath);
        if (bitmap == null) {
            return false;
        }
        boolean png = format == android.graphics.Bitmap.CompressFormat.PNG;
        int quality = 90;
        byte[] bytes;
        do {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            bitmap.compress(format, quality, out);
            bytes = out.toByteArray();
            if (png) {
                android.graphics.Bitmap smaller = android.graphics.Bitmap.createScaledBitmap(bitmap,
                        Math.max(1, bitmap.getWidth() / 2), Math.max(1, bitmap.getHeight() / 2), true);
                bitmap.recycle();
                bitmap = smaller;
            } else {
                quality -= 10;
            }
        } while (bytes.length > maxBytes && quality > 0 && bitmap.getWidth() > 1);
        bitmap.recycle();
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(destPath)) {
            out.write(bytes);
            return true;
        } catch (java.io.IOException e) {
            return false;
        }
    }

    /** The file's bytes in Base64 (no line breaks), "" when it can't be read. */
    public static String toBase64(File file) {
        try {
            return android.util.Base64.encodeToString(kotlin.io.FilesKt.readBytes(file), android.util.Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Makes the directory and its parents if they are missing; true when it exists afterwards.
     */
    public static boolean ensureDir(File dir) {
        return dir.isDirectory() || dir.mkdirs();
    }

    /** The files under dir (at any depth) that the filter accepts. */
    public static java.util.List<File> filterFiles(File dir, java.io.FileFilter filter) {
        java.util.List<File> result = new java.util.ArrayList<>();
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    result.addAll(filterFiles(child, filter));
                } else if (filter.accept(child)) {
                    result.add(child);
                }
            }
        }
        return result;
    }

    /** Deletes the files (a null list deletes nothing). */
    public static void deleteFiles(java.util.List<File> files) {
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
