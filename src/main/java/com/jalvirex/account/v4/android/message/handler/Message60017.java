/*
 * Saves a base64 image sent by H5 as a PNG in the public Pictures directory once storage
 * permission is granted. handlerMessageSync strips the data URL prefix and rejects empty data or
 * an empty name with separate codes, then returns 1 before saving. The save runs later in
 * saveBitmap, which checks the path, writes the file, inserts a MediaStore row and broadcasts a
 * media scan. It then reports the saved path to the user.
 */
package com.jalvirex.account.v4.android.message.handler;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.MessageManager;
import com.jalvirex.fxc.open.base.tools.AbsPermissionCallback;
import com.jalvirex.fxc.open.base.common.Common;
import com.jalvirex.fxc.open.base.tools.BitmapUtils;
import com.jalvirex.fxc.open.base.tools.PermissionTools;
import com.jalvirex.fxc.open.base.tools.ResourceUtil;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

public class Message60017 extends BaseMessageHandler {


    /**
     * 保存本地相册
     * @param context
     * @param base64
     * @param fileName
     */
    private void saveBitmap(Context context, String base64, String fileName) {
        //1、取得base64 解码为bitmap对象
        Bitmap bitmap = BitmapUtils.base64ToBitmap(base64);

        //2、创建文件保存路径
        String path = null;
        // If the public directory cannot be obtained, the user is told to check storage permission
        // and nothing is saved.
        try {
            path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
        } catch (Exception e) {
            Toast.makeText(context, "保存图片失败，请检查是否开启SD卡读写权限", Toast.LENGTH_SHORT).show();
            return;
        }

        // fileName comes straight from H5, so a name such as "../x" that resolves outside Pictures
        // is refused before writing.
        if (!isInsideDirectory(path, fileName + ".png")) {
            Common.tips(context, "图片保存失败！");
            return;
        }

        // An empty return means the write failed, which leads to the failure tip below.
        String filePath = BitmapUtils.saveBitmap(bitmap, path, fileName + ".png");

        //3、保存相册

        if (!TextUtils.isEmpty(filePath)) {
            // Indexing errors are only logged, because the file is already on disk and the success
            // toast should still show its path.
            File file = new File(filePath);
            try {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.ImageColumns.DATA, file.getAbsolutePath());
                values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
                context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                // 最后通知图库更新
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + file.getAbsolutePath())));
            } catch (Exception e) {
                e.printStackTrace();
            }
            Toast.makeText(context, "图片已保存至：" + file.getAbsolutePath(), Toast.LENGTH_LONG).show();
        } else {
            Common.tips(context, "图片保存失败！");
        }
    }

    /**
     * Same canonical-path check as in Message60013: after resolving "..", the target must start
     * with dir plus a separator, and an IOException counts as outside.
     */
    private static boolean isInsideDirectory(String dir, String name) {
        try {
            String base = new File(dir).getCanonicalPath();
            String target = new File(dir, name).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public String handlerMessageSync(final Context context, AppMessage appMessage) {
        JSONObject paramJsonObject = appMessage.getContent();
        // 去掉 data URL 前缀，没有逗号时按空数据处理
        String[] base64Parts = paramJsonObject.optString("base64").split(",");
        final String base64 = base64Parts.length > 1 ? base64Parts[1] : "";    //图片数据
        final String fileName = paramJsonObject.optString("fileName");  //图片名称
        // Data is validated before the name, so a request missing both reports -6001401.
        if (base64.isEmpty()) {
            Common.tips(context, "图片数据不能为空！");
            return MessageManager.getInstance(context).buildMessageReturn(-6001401, "图片数据不能为空", null);
        } else if (fileName.isEmpty()) {
            Common.tips(context, "图片名称不能为空！");
            return MessageManager.getInstance(context).buildMessageReturn(-6001402, "图片名称不能为空", null);
        }
        String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
        PermissionTools.showPermissionDescription(context, permissions, new AbsPermissionCallback(context, ResourceUtil.getString(context, "TK_PERMISSION_DENIED_60017")) {

            @Override
            public void onGrant() {


                // The save is posted through the framework handler instead of running inside the
                // permission callback.
                JalvirexInitializer.getInstance().getHandler().post(new Runnable() {

                    @Override
                    public void run() {
                        saveBitmap(context, base64, fileName);
                    }
                });
            }
        });
        // The image is saved only after permission is granted, so code 1 means the request was
        // accepted, not that the file exists.
        return MessageManager.getInstance(context).buildMessageReturn(1, null, null);
    }
}
