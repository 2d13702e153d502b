/*
 * Shows a share dialog and reports its outcome back as message 50232. handlerMessageSync checks
 * that shareTypeList and content are not empty, records the activity and requesting module, and
 * opens the dialog through showShareDialog. shareTypeList is only checked and is not passed on.
 * When the share platform reports back, shareCallback sends 50232 to the "common" module with flag
 * 1 for success, 0 for error or 2 for cancel. showShareDialog fills in a default title and text,
 * takes the image from a network URL or from a drawable written to a file, and adjusts the text
 * for each platform.
 */
package com.jalvirex.account.v4.android.message.handler;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.URLUtil;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.MessageManager;
import com.android.jalvirex.framework.util.Log;
import com.android.jalvirex.framework.util.ResourceUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享 50230
 */
public class Message50230 extends BaseMessageHandler
{
    /**
     * Both fields are set per request but read when the share result arrives, so a newer request
     * on the same instance redirects the results of earlier ones.
     */
    private Activity mActivity;
    private String mSourceModule;// 发起分享请求方的模块名

    /**
     * Static, so all instances share it; it is overwritten each time a drawable image is prepared.
     */
    private static String TEST_IMAGE;// 分享图片的本地保存路径

    private static void initImagePath(Context context, int iconResId) throws IOException
    {
        // External storage is used when it is mounted and present; otherwise the file goes in the
        // app's internal files directory.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && Environment.getExternalStorageDirectory().exists())
        {
            TEST_IMAGE = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + "/picShare.jpg";
        }
        else
        {
            TEST_IMAGE = context.getFilesDir().getAbsolutePath()
                    + "/picShare.jpg";
        }
        // 将drawable资源图片保存为本地文件
        File pic = new File(TEST_IMAGE);
        // Does nothing if the file already exists; the stream below then overwrites its contents.
        pic.createNewFile();
        // decodeResource returns null for a resource id it cannot decode, which is reported as an
        // IOException.
        Bitmap bm = BitmapFactory.decodeResource(context.getResources(), iconResId);
        if (bm == null)
        {
            throw new IOException("drawable not decodable: " + iconResId);
        }
        FileOutputStream fos = null;
        try
        {
            fos = new FileOutputStream(pic);
            // Written as a JPEG at quality 100.
            bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
        } finally
        {
            // The stream is closed even when compress or flush throws.
            if (fos != null)
            {
                fos.close();
            }
        }
    }

    /**
     * The platform name becomes shareType, and info is always empty.
     */
    private PlatformActionListener shareCallback = new PlatformActionListener()
    {
        @Override
        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap)
        {
            sendMessage50232(platform.getName(), "1", "");
        }

        @Override
        public void onError(Platform platform, int i, Throwable throwable)
        {
            sendMessage50232(platform.getName(), "0", "");
        }

        @Override
        public void onCancel(Platform platform, int i)
        {
            sendMessage50232(platform.getName(), "2", "");
        }
    };

    private void sendMessage50232(String shareType, String shareStatus, String statusMessage)
    {
        JSONObject content = new JSONObject();
        try
        {
            content.put("shareType", shareType);// 分享方式
            content.put("flag", shareStatus);// 分享状态，0-分享失败，1-分享成功，2-分享取消
            content.put("info", statusMessage);// 分享失败信息
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        // The requester's module name travels as the source module so the receiver can tell which
        // request finished.
        AppMessage appMessage = new AppMessage(50232, content);
        appMessage.setTargetModule("common");
        appMessage.setSourceModule(mSourceModule);
        MessageManager.getInstance(mActivity).sendMessage(appMessage);
    }

    @Override
    public String handlerMessageSync(final Context context, AppMessage appMessage)
    {
        // The context must be an Activity; it is kept for sending the result message later.
        mActivity = (Activity) context;
        JSONObject content = appMessage.getContent();

        mSourceModule = content.optString("moduleName");

        String shareTypeList = content.optString("shareTypeList");
        String title = content.optString("title");
        String contentStr = content.optString("content");
        String link = content.optString("link");
        String imgUrl = content.optString("imgUrl");

        // Missing keys read as empty strings, so a missing list gives -5023001; only after that
        // check does empty content give -5023002.
        if (shareTypeList.isEmpty())
        {
            return MessageManager.getInstance(context).buildMessageReturn(-5023001, "分享平台不能为空", null);
        }
        if (contentStr.isEmpty())
        {
            return MessageManager.getInstance(context).buildMessageReturn(-5023002, "分享内容不能为空", null);
        }
        showShareDialog(mActivity, title, contentStr, link, imgUrl, shareCallback);
        // Success only means the dialog was shown; the real outcome arrives later as 50232.
        return MessageManager.getInstance(context).buildMessageReturn(1, null, null);
    }

    /**
     * 显示分享弹框
     *
     * @param context      上下文
     * @param title        标题
     * @param content      内容
     * @param downloadUrl  下载地址
     * @param imageSource  分享图标
     * @param shareCallback 分享结果的回调
     */
    public static void showShareDialog(Activity context, String title, String content, String downloadUrl, String imageSource, PlatformActionListener shareCallback)
    {
        // Final copy so the customise callback below can append the link.
        final String finDownUrl = downloadUrl;
        final OnekeyShare oks = new OnekeyShare();
        //设置不使用SSO 授权
        oks.disableSSOWhenAuthorize();
        // Blank title or text falls back to a fixed default so the dialog never shows them empty.
        if (TextUtils.isEmpty(title))
        {
            title = "分享";
        }
        if (TextUtils.isEmpty(content))
        {
            content = "分享";
        }

        // A non-network imgUrl is treated as the name of a drawable resource and copied to a file
        // first; without one the share has no picture.
        if (URLUtil.isNetworkUrl(imageSource))
        {
            oks.setImageUrl(imageSource);// 设置网络图标
        }
        else if (!TextUtils.isEmpty(imageSource))
        {
            // The image string is looked up as a drawable resource name.
            int resity = ResourceUtil.getResourceID(context, "drawable", imageSource);
            try
            {
                // On any IOException, including an undecodable drawable, the share goes ahead
                // without a picture.
                initImagePath(context, resity);
                // 设置本地图片路径
                oks.setImagePath(TEST_IMAGE);
            } catch (IOException e)
            {
                Log.i("获取本地分享图标失败");
                e.printStackTrace();
            }
        }
        oks.setTitle(title);// 分享标题
        oks.setText(content);//分享内容
        // 自定义分享参与体字段
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback()
        {
            @Override
            public void onShare(Platform platform, Platform.ShareParams paramsToShare)
            {
                // Example with text "Hi", title "T" and link "L": the Weibo platform gets "HiL";
                // short message on API 28 and above gets "#T#HiL" with title and images cleared,
                // and below that gets "HiL"; other platforms keep "Hi".
                if (SinaWeibo.NAME.equals(platform.getName()))
                {  //sina平台在内容后追加链接
                    paramsToShare.setText(paramsToShare.getText() + finDownUrl);
                }
                else if (ShortMessage.NAME.equals(platform.getName()))
                {  //短信：sdk28及以上将标题并入内容，并清空标题和图片
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P)
                    {
                        paramsToShare.setText("#" + paramsToShare.getTitle() + "#" + paramsToShare.getText() + finDownUrl);
                        paramsToShare.setTitle(null);
                        paramsToShare.setImagePath(null);
                        paramsToShare.setImageUrl(null);
                    }
                    else
                    {
                        paramsToShare.setText(paramsToShare.getText() + finDownUrl);
                    }
                } else
                {
                    paramsToShare.setText(paramsToShare.getText());
                }

                //微信朋友圈以分享内容作为标题
                if (WechatMoments.NAME.equals(platform.getName()))
                {
                    // For WechatMoments the dialog's title is replaced by the share text, as
                    // already adjusted above.
                    oks.setTitle(paramsToShare.getText());
                }
            }
        });
        // The same link serves as title URL, content URL and site URL.
        oks.setTitleUrl(finDownUrl);
        oks.setUrl(finDownUrl);
        oks.setSiteUrl(finDownUrl);
        //分享结果监听
        oks.setCallback(shareCallback);
        oks.show(context);
    }
}
