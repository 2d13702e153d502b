package com.jalvirex.framework.support.share.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.jalvirex.framework.support.share.interfaces.ShareCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 分享信息工具类
 *
 */
public class ShareUtilToUse {

    /**
     * Writes the bitmap as PNG to the exact file given and returns its path. The stream is not
     * closed if compress throws.
     */
    public static String createfile(Bitmap bitmap, File file) throws IOException {
        String path = "";
        if (!file.exists()) {
            file.createNewFile();
        }

        FileOutputStream bos = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
        bos.flush();
        bos.close();
        path = file.getPath();
        return path;
    }


    /**
     * @param activity
     * @param title
     * @param text
     * @param url
     */
    public static void showShare(Activity activity, String title, String text,
                                 String url, ShareCallback callback) {
        // This stays "" when no SD card is mounted or the write fails. The dialog is then opened
        // with an empty image path.
        String floder = "";
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            // 存在SDCard
            File rootFile = Environment.getExternalStorageDirectory();
            // mkdir on a fixed "jalvirex" folder at the storage root, then a fixed file name, so
            // each screenshot overwrites the last one.
            String pathName = rootFile.getPath() + "/jalvirex";
            File dirFile = new File(pathName);
            if (!dirFile.exists()) {
                dirFile.mkdir();
            }

            // 将要保存图片的路径
            String picPathName = dirFile.getPath() + "/jalvirex_quotatinonshare.png";

            View dialogView = activity.getWindow().getDecorView();
            // Drawing cache is enabled and never disabled or destroyed, so the view keeps caching
            // after this call. getDrawingCache may return null, in which case no file is written.
            dialogView.setDrawingCacheEnabled(true);
            dialogView.buildDrawingCache();
            Bitmap b = dialogView.getDrawingCache();

            File file = new File(picPathName);

            try {
                if (b != null) {
                    floder = createfile(b, file);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        // The argument order differs from the signature: the image path goes second, before the
        // title.
        showShareDilog(activity, floder, title, text, url, callback);
    }


    /**
     * 打开share单，选择分享途径
     *
     * @param activity
     * @param imgpath
     * @param title
     * @param text
     * @param url
     */
    public static void showShareDilog(final Activity activity,
                                      final String imgpath, String title, String text, String url) {
        // A null callback is passed straight to setCallback.
        showShareDilog(activity, imgpath, title, text, url, null);
    }


    /**
     * 打开share单，选择分享途径
     *
     * @param activity
     * @param imgpath
     * @param title
     * @param text
     * @param url
     */
    public static void showShareDilog(final Activity activity,
                                      final String imgpath, String title, String text, String url,
                                      final ShareCallback callback) {
        final OnekeyShare oks = new OnekeyShare();
        // 关闭sso授权
        oks.disableSSOWhenAuthorize();
        String shareTitle = title;
        String sharetext = text;
        String shareurl = url;

        // Empty title or text becomes "分享". An empty URL gets a fixed placeholder address, so the
        // dialog always receives non-empty fields.
        if (TextUtils.isEmpty(shareTitle)) {
            shareTitle = "分享";
        }

        if (TextUtils.isEmpty(sharetext)) {
            sharetext = "分享";
        }
        if (TextUtils.isEmpty(shareurl)) {
            shareurl = "www.share-default.example";
        }

        oks.setTitle(shareTitle);
        oks.setTitleUrl(shareurl);
        oks.setText(sharetext);
        oks.setImagePath(imgpath);
        oks.setUrl(shareurl);
        oks.setSiteUrl(shareurl);

        oks.setCallback(callback);
        // 启动分享GUI
        oks.show(activity);

    }


    /**
     * 不带回调的分享
     *
     * @param activity 分享Activity
     * @param title    分享标题
     * @param text     分享内容
     * @param url      分享链接地址
     */
    public static void showShare(Activity activity, String title, String text, String url) {

        showShare(activity, title, text, url, null);

    }


}
