/*
 * Shares text, a link and an image to one social platform through ShareSDK, chosen by a numeric
 * code, and reports the outcome as message 50232. handlerMessage checks that shareType and content
 * are present, posts the sharing work to the framework handler and returns success at once. When
 * the posted work runs, it writes a JPEG with initImagePath and passes its path to the platform.
 * The listener built in the constructor turns each platform callback into sendMessage50232 on the
 * same handler. Callbacks read mActivity and mSourceModule, which each handled message overwrites.
 */
package com.android.thinkive.framework.message.handler;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.android.thinkive.framework.R;
import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.IMessageHandler;
import com.android.thinkive.framework.message.MessageManager;
import com.android.jalvirex.framework.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Message50231 implements IMessageHandler {

    /**
     * Absolute path of the JPEG that initImagePath last wrote, or null if writing failed; it is
     * static, so every instance shares it.
     */
    private static String TEST_IMAGE;
    private Activity mActivity;
    private PlatformActionListener mPlatformListener;
    private String mSourceModule;

    public Message50231() {
        // Every callback reposts to the framework handler, so the 50232 reply is sent from there
        // rather than from the thread that called back; flag is "1" only on completion and "0" on
        // error or cancel.
        mPlatformListener = new PlatformActionListener() {

            @Override
            public void onError(Platform platform, int action, Throwable throwable) {
                Log.d("onError " + platform.getName());
                JalvirexInitializer.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        sendMessage50232(platform.getName(), "0", "");
                    }
                });
            }

            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
                Log.d("onComplete " + platform.getName());
                JalvirexInitializer.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        sendMessage50232(platform.getName(), "1", "");
                    }
                });
            }

            @Override
            public void onCancel(Platform platform, int action) {
                Log.d("onCancel " + platform.getName());
                JalvirexInitializer.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        sendMessage50232(platform.getName(), "0", "");
                    }
                });
            }
        };
    }

    /**
     * Always writes to picShare.jpg in the app files dir, overwriting the previous image. If
     * anything throws, TEST_IMAGE becomes null and the share goes ahead without an image path.
     */
    private void initImagePath(Activity activity, String imgUrl) {
        try {
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && Environment.getExternalStorageDirectory().exists()) {
                TEST_IMAGE = activity.getApplication().getFilesDir().getAbsolutePath() + "/picShare.jpg";
            } else {
                TEST_IMAGE = activity.getApplication().getFilesDir().getAbsolutePath() + "/picShare.jpg";
            }
            File file = new File(TEST_IMAGE);
            // createNewFile returns false when the file already exists, which is harmless because
            // the FileOutputStream below truncates it.
            file.createNewFile();
            Bitmap bm = null;
            try {
                // imgUrl is appended as is, so "/img/a.png" becomes <filesDir>/files/img/a.png; a
                // value without a leading slash is glued onto "files".
                String baseDir = mActivity.getApplicationContext().getFilesDir().getAbsolutePath() + "/files";
                String imgPath = baseDir + imgUrl;
                // Decodes only paths that resolve inside the base dir; a "../" path that escapes
                // it leaves bm null and falls back to the launcher icon.
                if (isInsideDir(new File(baseDir), new File(imgPath))) {
                    bm = BitmapFactory.decodeFile(imgPath);
                }
            } catch (Exception e) {
                // Any exception here, such as an IOException from resolving canonical paths, also
                // falls back to the icon.
                bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_launcher);
            }

            // decodeFile returns null for a missing or undecodable file, so this is the usual
            // fallback path.
            if (bm == null) {
                bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_launcher);
            }
            FileOutputStream fos = new FileOutputStream(file);
            bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);

            fos.flush();
            fos.close();

        } catch (Throwable t) {
            t.printStackTrace();
            TEST_IMAGE = null;
        }

    }

    /**
     * Compares canonical paths and requires a separator after the base. For example, with base
     * /d/files, /d/files/a.png passes, while /d/files2/a.png and /d/files/../x (which resolves to
     * /d/x) fail.
     */
    private static boolean isInsideDir(File baseDir, File file) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        return filePath.startsWith(basePath + File.separator);
    }

    /**
     * shareType here is the platform name from the callback, not the numeric code that was
     * received. info is always "" from the callers. The reply goes to the "common" module with the
     * original requester as source.
     */
    private void sendMessage50232(String shareType, String flag, String info) {
        // 分享结果
        JSONObject result = new JSONObject();
        try {
            result.put("shareType", shareType);
            result.put("flag", flag);
            result.put("info", info);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AppMessage msg = new AppMessage(50232, result);
        msg.setTargetModule("common");
        msg.setSourceModule(mSourceModule);
        MessageManager.getInstance(mActivity).sendMessage(msg);
    }

    @Override
    public String handlerMessage(Context context, final AppMessage message) {
        // The context must be an Activity, or this cast throws before any validation.
        mActivity = (Activity) context;
        JSONObject content = message.getContent();
        mSourceModule = content.optString("moduleName");
        final String shareType = content.optString("shareType");
        final String title = content.optString("title");
        final String shareText = content.optString("content");
        final String link = content.optString("link");
        final String imgUrl = content.optString("imgUrl");

        // Validation errors return negative codes synchronously; nothing is posted in that case.
        if (shareType.isEmpty()) {
            return MessageManager.getInstance(context).buildMessageReturn(-5023101, "分享平台不能为空", null);
        }
        if (shareText.isEmpty()) {
            return MessageManager.getInstance(context).buildMessageReturn(-5023102, "分享内容不能为空", null);
        }

        // The share runs later on the handler, so the success code returned below means only that
        // the request was accepted.
        JalvirexInitializer.getInstance().getHandler().post(new Runnable() {

            @Override
            public void run() {

                Platform.ShareParams sp = new Platform.ShareParams();
                sp.setTitle(title);
                sp.setText(shareText);
                sp.setUrl(link);
                sp.setTitleUrl(link);

                // initImagePath must run before setImagePath because it sets or nulls TEST_IMAGE.
                initImagePath(mActivity, imgUrl);
                sp.setImagePath(TEST_IMAGE);
                // 设置SharedSDK
                sp.setShareType(4);

                // Codes map as 1 SinaWeibo, 2 TencentWeibo, 6 QZone, 22 Wechat, 23 WechatMoments,
                // 24 QQ; any other code leaves platform null, so nothing is shared and no 50232 is
                // sent.
                Platform platform = null;
                if ("1".equals(shareType)) {
                    platform = ShareSDK.getPlatform(SinaWeibo.NAME);

                } else if ("2".equals(shareType)) {
                    platform = ShareSDK.getPlatform(TencentWeibo.NAME);

                } else if ("6".equals(shareType)) {
                    platform = ShareSDK.getPlatform(QZone.NAME);

                } else if ("22".equals(shareType)) {
                    platform = ShareSDK.getPlatform(Wechat.NAME);

                } else if ("23".equals(shareType)) {
                    platform = ShareSDK.getPlatform(WechatMoments.NAME);

                } else if ("24".equals(shareType)) {
                    platform = ShareSDK.getPlatform(QQ.NAME);
                }
                if (platform != null) {
                    platform.setPlatformActionListener(mPlatformListener);
                    platform.share(sp);
                }
            }
        });
        return MessageManager.getInstance(context).buildMessageReturn(1, null, null);
    }

}
