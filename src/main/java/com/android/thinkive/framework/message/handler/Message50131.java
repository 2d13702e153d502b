/*
 * Saves an image sent as a Base64 string to a PNG file under the framework's external files
 * directory, then adds it to the device gallery. handlerMessage checks the input, posts saveBitmap
 * to the framework handler and returns at once, so the result reaches the user only through a
 * toast and never through the returned message.
 */
package com.android.thinkive.framework.message.handler;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.IMessageHandler;
import com.android.thinkive.framework.message.MessageManager;
import com.android.thinkive.framework.util.BitmapUtil;
import com.android.jalvirex.framework.util.FileUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.json.JSONObject;

public class Message50131 implements IMessageHandler {

    /**
     * Resolves both paths canonically so that ".." segments and symbolic links are followed, then
     * requires the target to start with the base plus a separator; with base /data/files, the name
     * ../x.png resolves to /data/x.png and is rejected, and the added separator stops /data/files2
     * from matching. An IOException counts as outside.
     */
    private static boolean isInsideDir(String dir, String name) {
        try {
            String base = new File(dir).getCanonicalPath();
            String target = new File(dir, name).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    private void saveBitmap(Context context, String base64Image, String fileName) {
        Bitmap bitmap = BitmapUtil.base64ToBitmap(base64Image);
        String externalFilesDir;
        try {
            // If the directory cannot be obtained, the method returns without showing any toast.
            externalFilesDir = FileUtil.getTkExternalFilesDir();
        } catch (Exception e) {
            return;
        }
        // Checked before anything is written, so a fileName that carries path segments cannot put
        // the PNG outside the directory.
        if (!isInsideDir(externalFilesDir, fileName + ".png")) {
            Toast.makeText(context, "图片保存失败！", Toast.LENGTH_SHORT).show();
            return;
        }
        String filePath = BitmapUtil.saveBitmap(bitmap, externalFilesDir, fileName + ".png");
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            try {
                // A FileNotFoundException here is only logged, and the scan broadcast and success
                // toast still follow.
                MediaStore.Images.Media.insertImage(context.getContentResolver(),
                        file.getAbsolutePath(), fileName, null);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            // 通知图库更新
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.fromFile(file);
            intent.setData(uri);
            context.sendBroadcast(intent);
            Toast.makeText(context, "图片保存成功", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, "图片保存失败！", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public String handlerMessage(final Context context, final AppMessage message) {
        JSONObject content = message.getContent();
        final String base64 = content.optString("base64Image");
        final String fileName = content.optString("fileName");
        // Only the image is required; an empty fileName is replaced inside the posted task.
        if (base64.isEmpty()) {
            return MessageManager.getInstance(context).buildMessageReturn(-5013101, "保存图片不能为空", null);
        }
        JalvirexInitializer.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                // An empty fileName becomes the current millisecond count, giving a file named
                // like 1712345678901.png.
                saveBitmap(context, base64, fileName.isEmpty() ? (System.currentTimeMillis() + "") : fileName);
            }
        });

        // Code 1 means the save was queued, not that it succeeded.
        return MessageManager.getInstance(context).buildMessageReturn(1, null, null);
    }
}
