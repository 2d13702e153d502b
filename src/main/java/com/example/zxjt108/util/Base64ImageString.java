/*
 * Converts images between file paths, streams, bitmaps and Base64 text. File and stream reads
 * encode through Base64Encoder, and the file and bitmap generators decode through Base64Decoder.
 * The bitmap pair at the end uses android.util.Base64 with DEFAULT flags, which wraps lines.
 * Failures come back as null or false, and I/O errors are printed rather than thrown.
 */
package com.example.zxjt108.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 *         base64相互转换类
 */
public class Base64ImageString {

    /**
     * 根据图片地址，获取相应的base64字符串
     *
     * @param imagePath 图片路径
     * @return 如果图片文件不存在，或者图片地址为空，则返回null
     */
    public static String GetImageStr(String imagePath) {
        // Stays null for a null or empty path. A missing file returns null early, and a
        // FileNotFoundException is printed and also yields null.
        String result = null;
        if (imagePath != null && !imagePath.equals("")) {
            try {
                File imgFile = new File(imagePath);
                if (!imgFile.exists()) {
                    return null;
                }
                InputStream in = new FileInputStream(imgFile);
                // The stream overload reads the whole stream and closes it.
                result = GetImageStr(in);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 根据输入流， 获取base64字符串
     */
    public static String GetImageStr(InputStream in) {
        byte[] data = null;
        // 读取图片字节数组
        try {
            // The buffer is sized from available(), which for a file stream is the remaining
            // length, and filled with one read. If reading throws, data stays null and null is
            // passed to the encoder.
            data = new byte[in.available()];
            in.read(data);
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // 对字节数组Base64编码
        return Base64Encoder.encode(data);// 返回Base64编码过的字节数组字符串
    }

    /**
     * 保存base64加密字符串到指定文件
     *
     * @param imgStr            base64加密字符串
     * @param generatePicFolder 指定文件路径
     */
    public static boolean GenerateImage(String imgStr, String generatePicFolder) {
        if (imgStr == null) { // 图像数据为空
            return false;
        }
        try {
            byte[] b = Base64Decoder.decodeToBytes(imgStr);

            // b[i] += 256 on a byte narrows back to 8 bits, so each value keeps its bit pattern:
            // -1 + 256 = 255, which narrows to -1.
            for (int i = 0; i < b.length; ++i) {
                if (b[i] < 0) {// 调整异常数据
                    b[i] += 256;
                }
            }

            // 生成指定格式的照片
            File externalStorageDirectory = Environment
                    .getExternalStorageDirectory();

            String PIC_SRC_FOLDER = generatePicFolder;

            // generatePicFolder is used as the full output file path, not a folder, and
            // FileOutputStream replaces any existing file there.
            OutputStream out = new FileOutputStream(PIC_SRC_FOLDER);
            out.write(b);
            out.flush();
            out.close();

            // Any exception, from decoding or from opening or writing the file, returns false
            // instead.
            return true;
        } catch (Exception e) {
            return false;
        }
    }


    /**
     * 根据base64字符串，生成Bitmap图片
     */
    public static Bitmap GenerateImage(String imgStr) {
        if (imgStr == null) {
            return null;
        }
        try {
            byte[] b = Base64Decoder.decodeToBytes(imgStr);

            for (int i = 0; i < b.length; ++i) {
                if (b[i] < 0) {
                    b[i] += 256;
                }
            }
            // decodeByteArray returns null when the bytes are not a decodable image, so callers
            // get null both for that and for a thrown exception.
            return BitmapFactory.decodeByteArray(b, 0, b.length);
        } catch (Exception e) {
            return null;
        }
    }

    /** bitmap转为base64
     */
    public static String bitmapToBase64(Bitmap bitmap,int quality) {
        String base64String = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {

                baos = new ByteArrayOutputStream();
                // quality is the JPEG quality from 0 to 100, and JPEG output drops any alpha
                // channel.
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);

                baos.flush();
                baos.close();

                byte[] bitmapBytes = baos.toByteArray();
                base64String = Base64.encodeToString(bitmapBytes,Base64.DEFAULT);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Flushing or closing a ByteArrayOutputStream has no effect, so repeating it here
            // after the try block raises no error.
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return base64String;
    }

    public static Bitmap base64ToBitmap(String base64String){
        // Nothing here is caught: malformed Base64 makes decode throw IllegalArgumentException,
        // while undecodable image bytes make decodeByteArray return null.
        byte[] decode = android.util.Base64.decode(base64String, android.util.Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decode,0,decode.length);
    }
}
