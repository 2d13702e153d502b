/*
 * Renders text as a QR code bitmap with ZXing. The encoder yields a bit matrix of the requested
 * size, which is copied into an opaque black-and-white ARGB_8888 bitmap. Null or empty text, or a
 * WriterException, returns null.
 */
package com.norlatix.eid.util;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

public class QRCodeUtil {

    private QRCodeUtil() {
    }

    /**
     * 格式编码
     */
    private static final String CHARACTER_TYPE = "utf-8";

    /**
     * 绘制一个二维码
     */
    public static Bitmap createQRImage(String content, int width, int height) {
        try {
            if (content != null && !"".equals(content) && content.length() >= 1) {

                Map hintMap = new HashMap();
                // Encodes the content as UTF-8 rather than the encoder's default character set.
                hintMap.put(EncodeHintType.CHARACTER_SET, CHARACTER_TYPE);
                QRCodeWriter qrWriter = new QRCodeWriter();

                // 生成矩阵
                BitMatrix matrix = qrWriter.encode(
                        content,
                        BarcodeFormat.QR_CODE,
                        width, height,
                        hintMap);
                // Row-major pixel array; with width 200, cell (3, 2) lands at index 2 * 200 + 3 =
                // 403.
                int[] pixels = new int[width * height];
                for (int y = 0; y < height; y++)
                    for (int x = 0; x < width; x++) {
                        if (matrix.get(x, y)) {
                            // Set bits become opaque black and clear bits opaque white.
                            pixels[y * width + x] = 0xff000000;
                        } else {
                            pixels[y * width + x] = 0xffffffff;
                        }

                    }
                Bitmap bitmap = Bitmap.createBitmap(width, height,
                        Bitmap.Config.ARGB_8888);
                // The stride equals width because the array has no row padding.
                bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
                return bitmap;
            }
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return null;
    }

}
