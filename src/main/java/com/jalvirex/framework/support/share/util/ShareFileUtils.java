/*
 * Writes bitmaps as PNG files into subfolders of the app's cache directory and returns their
 * paths, or an empty string when a step fails. getDiskCacheDir picks the cache root and createFile
 * writes the fixed file share.png. The two path getters feed createFile either a decoded drawable
 * (folder "icon") or a screenshot of the activity's window (folder "share").
 */
package com.jalvirex.framework.support.share.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;

import com.jalvirex.framework.support.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ShareFileUtils {

    /**
     * Always writes share.png inside dirFile, replacing any earlier file; dirFile must already
     * exist or createNewFile throws IOException. Returns the written file's path.
     */
    public static String createFile(Bitmap bitmap, File dirFile) throws IOException {
        File file = new File(dirFile, "share.png");// 将要保存图片的路径
        if (!file.exists()) {
            file.createNewFile();
        }
        FileOutputStream bos = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
        bos.flush();
        bos.close();
        return file.getPath();
    }


    /**
     * 获取缓存目录
     *
     * @param context
     * @param uniqueName
     * @return
     */
    public static String getDiskCacheDir(Context context, String uniqueName) {
        // The external cache is chosen when storage is mounted or not removable, otherwise the
        // internal cache. If getExternalCacheDir returns null the root is empty, so uniqueName
        // "icon" yields "/icon".
        String cachePath;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ||
                !Environment.isExternalStorageRemovable()) {
            File externalCacheDir = context.getExternalCacheDir();
            cachePath = externalCacheDir != null ? externalCacheDir.getPath() : "";
        } else {
            cachePath = context.getCacheDir().getPath();
        }
        return cachePath + File.separator + uniqueName;
    }

    /**
     * Decodes imageID, falling back to the launcher icon on an exception or a null result, creates
     * the icon folder, and returns the written path, or "" on IOException.
     */
    public static String getImageIDPath(Activity activity, int imageID) {

        String provensionPath = getDiskCacheDir(activity, "icon");

        if (!TextUtils.isEmpty(provensionPath)) {

            Bitmap b = null;

            try {
                b = BitmapFactory.decodeResource(activity.getResources(), imageID);
            } catch (Exception e) {
                b = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_launcher);
            }

            if (b == null) {
                b = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_launcher);
            }

            File file = new File(provensionPath);

            if (!file.exists()) {
                file.mkdir();
            }

            try {
                return createFile(b, file);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return "";
    }


    public static String getShareImagePath(Activity activity) {

        String provensionPath = getDiskCacheDir(activity, "share");

        if (!TextUtils.isEmpty(provensionPath)) {

            /* 获取本地屏幕截取 */
            View dialogView = activity.getWindow().getDecorView();
            dialogView.buildDrawingCache();
            // The copy is taken before destroyDrawingCache, which frees the cache bitmap.
            // getDrawingCache can return null, for example before layout, and then "" is returned.
            Bitmap cache = dialogView.getDrawingCache();
            if (cache == null) {
                dialogView.destroyDrawingCache();
                return "";
            }
            // The RGB_565 copy drops the alpha channel and uses two bytes per pixel.
            Bitmap b = cache.copy(Bitmap.Config.RGB_565, false);

            dialogView.destroyDrawingCache(); // 释放资源

            File file = new File(provensionPath);

            // mkdir creates only the last folder, so the cache root has to exist already.
            if (!file.exists()) {
                file.mkdir();
            }

            try {
                return createFile(b, file);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return "";
    }
}
