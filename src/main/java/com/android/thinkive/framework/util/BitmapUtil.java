package com.android.thinkive.framework.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class BitmapUtil {
    public static Bitmap base64ToBitmap(String base64) {
        // Base64.decode throws on malformed input. decodeByteArray returns null when the bytes are
        // not an image.
        byte[] data = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    public static String bitmapToBase64(Bitmap bitmap, int quality) {
        if (bitmap == null) return null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // JPEG drops any alpha channel. Quality ranges from 0 to 100.
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        // NO_WRAP yields a single line with no line breaks.
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /** 保存为 PNG，返回文件路径，失败为 null */
    public static String saveBitmap(Bitmap bitmap, String dir, String fileName) {
        File file = new File(dir, fileName);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return file.getAbsolutePath();
        } catch (Exception e) {
            // Any write failure yields null instead of a path.
            return null;
        }
    }
}
