/*
 * Builds and launches ShareSDK shares of a title, text, link and image, either through the
 * OnekeyShare chooser or straight to one platform. Most entry points first write the image to one
 * JPEG file via initImagePath, which stores the path in the static TEST_IMAGE (or null on any
 * failure), and then read TEST_IMAGE into the share parameters, so the write has to finish before
 * those parameters are set. The showShareDilog variant that takes an image URL instead adjusts
 * parameters per platform inside a ShareContentCustomizeCallback. Platform code strings "1", "2",
 * "6", "22", "23" and "24" are mapped to platform names in two methods.
 */
package com.jalvirex.framework.support.share.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.onekeyshare.themes.classic.ClassicTheme;
import cn.sharesdk.onekeyshare.themes.classic.EditPage;
import cn.sharesdk.onekeyshare.themes.classic.land.EditPageLand;
import cn.sharesdk.onekeyshare.themes.classic.port.EditPagePort;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.android.jalvirex.framework.util.AppUtil;
import com.jalvirex.framework.support.R;
import com.jalvirex.framework.support.share.interfaces.ShareCallback;

import java.io.File;
import java.io.FileOutputStream;

public class ShareAppUtil {
    /**
     * Shared by every caller: each initImagePath call overwrites it, so a share reads whichever
     * path, or null, was written last, including one written by the background thread in
     * showShareDialog.
     */
    public static String TEST_IMAGE;

    /**
     * Base64.decode throws IllegalArgumentException on malformed input, and BitmapFactory returns
     * null when the bytes are not a decodable image; initImagePath catches both outcomes.
     */
    public static Bitmap base64ToBitmap(String base64Data) {
        byte[] bytes = Base64.decode(base64Data, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * Resolves the path as the external storage root, then the package name, then picShare.jpg, or
     * under the app's files directory when external storage is not mounted; package
     * com.example.app gives .../com.example.app/picShare.jpg. It then decodes picData and writes
     * it as JPEG at quality 92, replacing the previous image. Any Throwable, including the one
     * raised when undecodable data yields a null bitmap, leaves TEST_IMAGE null.
     */
    public static void initImagePath(Activity activity, String picData) {
        try {
            // FILE_NAME starts with "/", so the package name becomes a directory segment.
            // That directory is created below before createNewFile.
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && Environment.getExternalStorageDirectory().exists()) {
                TEST_IMAGE = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + activity.getPackageName() + FILE_NAME;
            } else {
                TEST_IMAGE = activity.getApplication().getFilesDir().getAbsolutePath() + "/" + activity.getPackageName() + FILE_NAME;
            }
            File file = new File(TEST_IMAGE);
            file.getParentFile().mkdirs();
            file.createNewFile();
            Bitmap bitmap = base64ToBitmap(picData);
            FileOutputStream fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 92, fos);
            fos.flush();
            fos.close();

        } catch (Throwable t) {
            t.printStackTrace();
            TEST_IMAGE = null;
        }
    }

    private static final String FILE_NAME = "/picShare.jpg";

    /**
     * Chooses the portrait edit page only for ORIENTATION_PORTRAIT; landscape and any other
     * orientation value get the landscape page. Both use the classic theme.
     */
    private static void showEditPage(Context context, Platform platform, Platform.ShareParams sp) {
        EditPage editPage = null;
        int orientation = context.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            editPage = new EditPagePort(new ClassicTheme());
        } else {
            editPage = new EditPageLand(new ClassicTheme());
        }
        editPage.setPlatform(platform);
        editPage.setShareParams(sp);
        editPage.show(context, null);
    }

    /**
     * 指定一个分享回调来做分享
     *
     * @param activity 分享Activity
     * @param callback 回调对象
     * @deprecated
     */
    @Deprecated
    public static void showShare(Activity activity, ShareCallback callback) {
        // The image is a PNG screenshot of the activity's window from
        // ShareFileUtils.getShareImagePath, which is an empty string when capture fails; no title,
        // text or URL is set here.
        final OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        oks.setImagePath(ShareFileUtils.getShareImagePath(activity));
        oks.setCallback(callback);
        // 启动分享GUI
        oks.show(activity);
    }


    public static void showShareDialog(final Activity activity, final String title, final String content, final String downurl,
                                       final String iconBase64, final ShareCallback shareCallback) {
        final OnekeyShare oks = new OnekeyShare();

        oks.disableSSOWhenAuthorize();
        // The base64 decode and file write run on a new thread, and initImagePath runs first
        // inside run() so TEST_IMAGE is set before setImagePath reads it. The same downurl fills
        // the title link, the link and the site URL.
        new Thread(new Runnable() {
            @Override
            public void run() {
                initImagePath(activity, iconBase64);
                //分享标题

                oks.setTitle(title);

                //      分享url链接
                oks.setTitleUrl(downurl);
                oks.setText(content);
                //分享缩略图
                oks.setImagePath(TEST_IMAGE);
                oks.setUrl(downurl);
                oks.setSiteUrl(downurl);

                //      点击分享后的回调
                oks.setCallback(shareCallback);
                //     界面启动
                oks.show(activity);
            }
        }).start();

    }


    /**
     * Passes an empty image path, so the seven-argument overload neither sets a local image nor
     * switches to image-type sharing.
     */
    public static void showShareDilog(final Activity activity, final String title, final String content, final String downLoadUrl, final String finalImageUrl, ShareCallback callback) {
        showShareDilog(activity, title, content, downLoadUrl, finalImageUrl, "", callback);
    }

    //显示评论分享框
    public static void showShareDilogByEditer(Activity context, String platform, final String title, final String content, final String url,final String iconBase64,
                                              final ShareCallback callback) {
        // Maps the platform code to a fixed chooser platform: "1" SinaWeibo, "2" TencentWeibo, "6"
        // QZone, "22" Wechat, "23" WechatMoments, "24" QQ; null or any other code falls back to
        // SinaWeibo.
        final String platfromFlag;
        OnekeyShare shareIntent = new OnekeyShare();
        shareIntent.disableSSOWhenAuthorize();

        shareIntent.setSilent(false);
        if ("1".equals(platform)) {
            platfromFlag = SinaWeibo.NAME;
        } else if ("2".equals(platform)) {
            platfromFlag = TencentWeibo.NAME;
        } else if ("6".equals(platform)) {
            platfromFlag = QZone.NAME;
        } else if ("22".equals(platform)) {
            platfromFlag = Wechat.NAME;
        } else if ("23".equals(platform)) {
            platfromFlag = WechatMoments.NAME;
        } else if ("24".equals(platform)) {
            platfromFlag = QQ.NAME;
        } else {
            platfromFlag = SinaWeibo.NAME;
        }
        shareIntent.setPlatform(platfromFlag);

        String shareTitle = title;
        String sharecontent = content;

        // An empty or null title and content both fall back to the literal "分享".
        if (TextUtils.isEmpty(shareTitle)) {
            shareTitle = "分享";
        }

        if (TextUtils.isEmpty(sharecontent)) {
            sharecontent = "分享";
        }
        // With an empty url only a toast is shown: no image is written and the share UI never
        // opens, so the callback is not invoked from here.
        if (TextUtils.isEmpty(url)) {
            Toast.makeText(context, "下载链接为空，不能分享", Toast.LENGTH_SHORT).show();
        } else {
            initImagePath(context, iconBase64);
            shareIntent.setTitle(shareTitle);
            shareIntent.setTitleUrl(url);
            shareIntent.setText(sharecontent);
            shareIntent.setImagePath(TEST_IMAGE);
            shareIntent.setUrl(url);
            shareIntent.setSiteUrl(url);
            shareIntent.setCallback(callback);
            shareIntent.show(context);
        }

    }


    //直接分享到指定平台
    public static void singleShare(Activity context, String platform, String title, final String content, final String url,
                                   String iconBase64, PlatformActionListener listener) {
        // The image is written before the platform is resolved, so the write happens even when the
        // code matches nothing. The share type is webpage, with all three URL fields set to url.
        initImagePath(context, iconBase64);

        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle(title);
        sp.setTitleUrl(url);
        sp.setText(content);
        sp.setUrl(url);
        sp.setSiteUrl(url);
        sp.setShareType(Platform.SHARE_WEBPAGE);
        sp.setImagePath(TEST_IMAGE);
        Platform plat = null;
        // Same code mapping as showShareDilogByEditer but with no default: an unknown or null code
        // leaves plat null, nothing is shared and the listener is never called.
        if ("1".equals(platform)) {
            plat = ShareSDK.getPlatform(SinaWeibo.NAME);
        } else if ("2".equals(platform)) {
            plat = ShareSDK.getPlatform(TencentWeibo.NAME);
        } else if ("6".equals(platform)) {
            plat = ShareSDK.getPlatform(QZone.NAME);
        } else if ("22".equals(platform)) {
            plat = ShareSDK.getPlatform(Wechat.NAME);
        } else if ("23".equals(platform)) {
            plat = ShareSDK.getPlatform(WechatMoments.NAME);
        } else if ("24".equals(platform)) {
            plat = ShareSDK.getPlatform(QQ.NAME);
        }

        if (plat != null) {
            plat.setPlatformActionListener(listener);
            plat.share(sp);
        }
    }

    public static void showShareDilog(final Activity context, String title, final String content, final String downLoadUrl, final String finalImageUrl
            , final String finalImagePath, final ShareCallback callback) {


        final OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        // An empty title becomes "分享", and an empty content becomes "来自" followed by the app name
        // from AppUtil.getAppName.
        final String finalTitle = TextUtils.isEmpty(title) ? "分享" : title;

        final String finalContent = TextUtils.isEmpty(content) ? "来自" + AppUtil.getAppName(context) : content;


        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
            @Override
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                if (SinaWeibo.NAME.equals(platform.getName())) {
                    paramsToShare.setText(finalContent + downLoadUrl);
                    paramsToShare.setImageUrl(finalImageUrl);
                }
                if (Wechat.NAME.equals(platform.getName()) || WechatMoments.NAME.equals(platform.getName())) {
                    paramsToShare.setTitle(finalTitle);
                    paramsToShare.setText(finalContent);
                    paramsToShare.setImageUrl(finalImageUrl);
                    paramsToShare.setUrl(downLoadUrl);
                    paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
                }
                if (QQ.NAME.equals(platform.getName()) || QZone.NAME.equals(platform.getName())) {
                    paramsToShare.setTitle(finalTitle);
                    paramsToShare.setTitleUrl(downLoadUrl);
                    paramsToShare.setText(finalContent);
                    paramsToShare.setImageUrl(finalImageUrl);
                }
                // Runs after the platform blocks, so a non-empty local image path overrides the
                // webpage type set for Wechat with SHARE_IMAGE. An empty text is replaced by a
                // single space, so the text is never empty for image shares.
                if (!TextUtils.isEmpty(finalImagePath)) {
                    //  "分享图片"
                    paramsToShare.setShareType(Platform.SHARE_IMAGE);
                    String text = paramsToShare.getText();
                    if (TextUtils.isEmpty(text)) text = " ";
                    paramsToShare.setText(text);
                }
            }
        });

        // Only a non-empty path is handed to OnekeyShare; the customize callback tests the same
        // value.
        if (!TextUtils.isEmpty(finalImagePath)) {
            oks.setImagePath(finalImagePath);
        }

        // 启动分享GUI
        if (callback != null) {
            // A null callback is skipped rather than passed to OnekeyShare.
            oks.setCallback(callback);
        }
        oks.show(context);
    }

    public static void showShareDilog(final Activity context, String title, final String content, final String downLoadUrl, final String finalImageUrl) {

        // Calls the six-argument overload with a null callback, which in turn passes an empty
        // image path, so the chooser gets no callback and no local image.
        showShareDilog(context, title, content, downLoadUrl, finalImageUrl, null);

    }

    /**
     * Shares the download link as showShareDialog does, with the drawable resource icon as its
     * image.
     */
    public static void showShareDilog(Activity activity, String title, String content, String downurl, int icon) {
        final OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();
        // Writes the decoded drawable to the same picShare.jpg path and TEST_IMAGE that the base64
        // overload uses. No callback is set.
        initImagePath(activity, icon);
        oks.setTitle(title);
        oks.setTitleUrl(downurl);
        oks.setText(content);
        oks.setImagePath(TEST_IMAGE);
        oks.setUrl(downurl);
        oks.setSiteUrl(downurl);
        oks.show(activity);
    }

    /**
     * Same path rule as the base64 overload, but decodes a drawable resource and writes JPEG at
     * quality 100. An exception from decodeResource or a null result falls back to
     * R.drawable.ic_launcher; any other failure sets TEST_IMAGE to null.
     */
    private static void initImagePath(Activity activity, int icon) {
        try {

            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && Environment.getExternalStorageDirectory().exists()) {
                TEST_IMAGE = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + activity.getPackageName() + FILE_NAME;
            } else {
                TEST_IMAGE = activity.getApplication().getFilesDir().getAbsolutePath() + "/" + activity.getPackageName() + FILE_NAME;
            }
            File file = new File(TEST_IMAGE);
            file.getParentFile().mkdirs();
            file.createNewFile();

            Bitmap bitmap = null;

            try {
                bitmap = BitmapFactory.decodeResource(activity.getResources(), icon);
            } catch (Exception e) {
                bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_launcher);
            }

            if (bitmap == null) {
                bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_launcher);
            }

            FileOutputStream fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();

        } catch (Throwable t) {
            t.printStackTrace();
            TEST_IMAGE = null;
        }
    }


}
