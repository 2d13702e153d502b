/*
 * Converts a packed three-bytes-per-pixel buffer into an opaque ARGB_8888 Bitmap.
 */
package com.jalvirex.fxc.tchatliveness.utils;

import android.graphics.Bitmap;

/**
 * 图像工具类
 */
public class BitmapUtils {

    /**
     * 用于将抓取到的RGB byte数组转换为图片
     * @param rgb 抓取到的RGB buffer
     * @param width 图片宽度
     * @param height 图片高度
     * @return
     */
    public static Bitmap createBitmapFormRGB(byte[] rgb, int width, int height) {
        // Empty input gives null pixels and so a null bitmap.
        int[] pixels = BitmapUtils.convertByteToColor(rgb);
        if (pixels == null) {
            return null;
        }
        Bitmap bitmap = null;
        try {
            // The stride equals width, so pixels must hold at least width*height entries;
            // otherwise createBitmap throws, the catch logs it, and null is returned.
            bitmap = Bitmap.createBitmap(pixels, 0, width, width, height, Bitmap.Config.ARGB_8888);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * 用于讲RGB buffer转化为color数组
     * @param data
     * @return
     */
    public static int[] convertByteToColor(byte[] data){
        int size = data.length;
        if (size == 0) {
            return null;
        }
        // 每个像素点 3个byte 变成了 1个 int
        // 由于buffer的byte数组数量不一定是3的倍数，余下的byte会多占一个color
        boolean residue = size % 3 != 0;
        // For example, 10 bytes give 3 full pixels plus one padded, 4 colors in all; the padding
        // pixel is opaque black 0xFF000000 and the leftover byte is not read.
        size = size / 3 + (residue ? 1 : 0);
        int[] color = new int[size];
        int alpha = 0xFF << 24;
        for (int i = 0; i < color.length; i++) {
            if (residue && i == color.length - 1) {
                // 自动填充最后一个像素
                color[i] = alpha;
            } else {
                // Bytes are read as B,G,R: bytes 10,20,30 give r=30, g=20, b=10, which is
                // 0xFF1E140A.
                int r = convertByteToInt(data[i * 3 + 2]);
                int g = convertByteToInt(data[i * 3 + 1]);
                int b = convertByteToInt(data[i * 3]);
                color[i] = alpha | (r << 16) | (g << 8) | b;
            }
        }
        return color;
    }

    /**
     * 字节转十进制
     *
     * @param b 字节
     * @return 十进制
     */
    public static int convertByteToInt(byte b) {
        int value;

        // Yields the unsigned byte value, the same as b & 0xFF: for -1, both nibbles are 15,
        // giving 255.
        int iLow = b & 0x0f;
        int iHigh = (b >> 4) & 0x0f;
        value = iHigh * 16 + iLow;

        return value;
    }
}
