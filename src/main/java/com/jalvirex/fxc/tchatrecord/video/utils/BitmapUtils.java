/*
 * Turns a packed buffer of three bytes per pixel into an ARGB_8888 Bitmap. convertByteToColor
 * builds one opaque int color per pixel, and createBitmapFormRGB wraps the colors in a Bitmap of
 * the given size.
 */
package com.jalvirex.fxc.tchatrecord.video.utils;

import android.graphics.Bitmap;

public class BitmapUtils{

    public static int[] convertByteToColor(byte[] data){
        int size = data.length;
        if (size == 0) {
            return null;
        }
        // A length that is not a multiple of 3 adds one extra opaque black pixel; for example 10
        // bytes give 3 full pixels plus 1 black, 4 colors.
        int last = size % 3 != 0 ? 1 : 0;
        int[] color = new int[(size / 3) + last];
        if(last != 0){//不能整除
            for (int i = 0; i < color.length - 1; i++) {
                // The byte at offset 0 lands in the lowest (blue) bits and offset 2 in red; bytes
                // 0x10,0x20,0x30 give 0xFF302010.
                int r = convertByteToInt(data[i * 3 + 2]);
                int g = convertByteToInt(data[i * 3 + 1]);
                int b = convertByteToInt(data[i * 3 + 0]);
                color[i] = 0xFF000000 | b | (g << 8) | (r << 16) | 0;
            }
            color[color.length - 1] = 0xFF000000 | 0 | 0 | (0 << 16) | 0;
        } else {
            for (int i = 0; i < color.length; i++) {
                int r = convertByteToInt(data[i * 3 + 2]);
                int g = convertByteToInt(data[i * 3 + 1]);
                int b = convertByteToInt(data[i * 3 + 0]);
                color[i] = 0xFF000000 | b | (g << 8) | (r << 16) | 0;
            }
        }
        return color;
    }

    public static Bitmap createBitmapFormRGB(byte[] rgbBytes, int w, int h) {
        int[] pixls = convertByteToColor(rgbBytes);
        // Empty input yields null here rather than an empty bitmap.
        if(pixls == null){
            return null;
        }
        Bitmap bitmap = null;
        try {
            // Uses stride w, so the color array must hold at least w*h entries; otherwise
            // createBitmap throws, the catch prints it, and null is returned.
            bitmap = Bitmap.createBitmap(pixls, 0, w, w, h, Bitmap.Config.ARGB_8888);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * 用于将字节转换为整数
     */
    public static int convertByteToInt(byte b) {
        // Rebuilds the unsigned value 0..255 from the two nibbles; for example byte -1 (0xFF)
        // gives high 15 and low 15, so 15*16+15 = 255.
        int iOutcome = 0;
        byte bLow = (byte) (b & 0x0F);
        byte bHigh = (byte) ((b >> 4) & 0x0F);
        //计算结果 ，右移，再扩大16倍，相当于扩大4次方或左移4位
        iOutcome += bHigh;
        iOutcome <<= 4;
        iOutcome += bLow;
        return iOutcome;
    }
}
