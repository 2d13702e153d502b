/*
 * Rotates NV21 camera frames by 90, 180 or 270 degrees, cuts a centered rectangle from the result,
 * and can save a frame as a JPEG. rotateAndCrop picks one rotation helper, which returns a new
 * width*height*3/2 buffer, then passes that buffer and the rotated dimensions to crop. The helpers
 * expect a full luma plane followed by half-resolution interleaved VU pairs, and move each pair as
 * a unit.
 */
package com.xiaomi.recognizer;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;

import com.norlatix.common.data.DeviceInfo;

import java.io.File;
import java.io.FileOutputStream;

public class YuvUtil {
    // Crops an NV21 frame; offsets and sizes are aligned down to multiples of 4.
    private static byte[] crop(byte[] inputData, int imageWidth, int imageHeight,
            int cropX, int cropY, int cropWidth, int cropHeight) {
        // Bounds are checked before alignment; a rectangle past the frame gives null, which
        // rotateAndCrop returns as is.
        if (cropX > imageWidth || cropY > imageHeight ||
                cropX + cropWidth > imageWidth || cropY + cropHeight > imageHeight) {
            return null;
        }

        // Rounding down keeps cropY even, so chroma rows stay paired with luma rows; e.g. cropX
        // 101 and cropWidth 318 become 100 and 316.
        cropX = cropX / 4 * 4;
        cropY = cropY / 4 * 4;
        cropWidth = cropWidth / 4 * 4;
        cropHeight = cropHeight / 4 * 4;

        int srcLocaitonY = 0, dstLocationY = 0;
        int offsetY = cropY / 2;
        int offsetCrop = 0;
        int srcLocaitonCrcb = imageHeight * imageWidth + cropX;
        // Starts offsetY rows early so that adding cropWidth*(i/2) in the loop puts the first
        // chroma row at cropHeight*cropWidth; with cropY 8, i/2 is 4 and cancels offsetY 4.
        int dstLocationCrcb = cropHeight * cropWidth - offsetY * cropWidth;

        byte[] outBuf = new byte[cropHeight * cropWidth * 3 / 2];
        for (int i = cropY; i < cropY + cropHeight; i++) {
            srcLocaitonY = i * imageWidth + cropX;
            dstLocationY = (i - cropY) * cropWidth;
            System.arraycopy(inputData, srcLocaitonY, outBuf, dstLocationY, cropWidth);

            // one interleaved VU row per two luma rows
            if (i % 2 == 0) {
                offsetCrop = i / 2;
                // cropWidth bytes hold cropWidth/2 VU pairs, and the even cropX keeps each pair
                // intact.
                System.arraycopy(inputData, srcLocaitonCrcb + imageWidth * offsetCrop,
                        outBuf, dstLocationCrcb + cropWidth * offsetCrop, cropWidth);
            }
        }
        return outBuf;
    }

    private static byte[] rotate180(byte[] data, int imageWidth, int imageHeight) {
        int framesize = imageWidth * imageHeight;
        int i = 0;
        int j = 0;
        byte[] yuv = new byte[framesize * 3 / 2];

        // Reversing the luma bytes flips both rows and columns.
        for (i = framesize - 1; i >= 0; i--) {
            yuv[j++] = data[i];
        }

        // Walks chroma backwards a pair at a time, writing data[i-1] first so V stays ahead of U.
        for (i = framesize * 3 / 2 - 1; i >= framesize; i -= 2) {
            yuv[j++] = data[i - 1];
            yuv[j++] = data[i];
        }

        return yuv;
    }

    private static byte[] rotate270(byte[] data, int imageWidth, int imageHeight) {
        int framesize = imageWidth * imageHeight;
        int i = 0;
        int j = 0;
        int k = 0;
        byte[] yuv = new byte[framesize * 3 / 2];

        // Output rows are input columns taken right to left, each read top to bottom: a
        // counterclockwise turn to an imageHeight-wide frame.
        for (i = imageWidth - 1; i >= 0; i--) {
            for (j = 0; j < imageHeight; j++) {
                yuv[k++] = data[imageWidth * j + i];
            }
        }

        for (i = imageWidth - 1; i > 0; i -= 2) {
            for (j = 0; j < imageHeight / 2; j++) {
                yuv[k++] = data[framesize + j * imageWidth + i - 1];
                yuv[k++] = data[framesize + j * imageWidth + i];
            }
        }

        return yuv;
    }

    private static byte[] rotate90(byte[] data, int imageWidth, int imageHeight) {
        int framesize = imageWidth * imageHeight;
        int i = 0;
        int j = 0;
        int k = 0;
        byte[] yuv = new byte[framesize * 3 / 2];

        // Output rows are input columns taken left to right, each read bottom to top: a clockwise
        // turn.
        for (i = 0; i < imageWidth; i++) {
            for (j = imageHeight - 1; j >= 0; j--) {
                yuv[k++] = data[j * imageWidth + i];
            }
        }

        // Chroma fills from the end, so the top-right input pair lands last; writing data[i] at
        // the higher index keeps V before U.
        k = framesize * 3 / 2 - 1;
        for (i = imageWidth - 1; i > 0; i -= 2) {
            for (j = 0; j < imageHeight / 2; j++) {
                yuv[k--] = data[framesize + j * imageWidth + i];
                yuv[k--] = data[framesize + j * imageWidth + i - 1];
            }
        }

        return yuv;
    }

    public static byte[] rotateAndCrop(byte[] inputData, int imageWidth, int imageHeight,
                                int totalCropWidth, int totalCropHeight, int rotateDegree) {
        int x, y;

        // Any other degree, including 0, crops without rotating.
        switch (rotateDegree) {
            case 90:
                inputData = rotate90(inputData, imageWidth, imageHeight);
                // A quarter turn swaps the sizes; e.g. 1280x720 becomes 720 wide, and a 400x400
                // crop starts at x 160, y 440.
                x = (imageHeight - totalCropWidth) / 2;
                y = (imageWidth - totalCropHeight) / 2;
                inputData = crop(inputData, imageHeight, imageWidth,
                        x, y, totalCropWidth, totalCropHeight);
                break;
            case 180:
                inputData = rotate180(inputData, imageWidth, imageHeight);
                x = (imageWidth - totalCropWidth) / 2;
                y = (imageHeight - totalCropHeight) / 2;
                inputData = crop(inputData, imageWidth, imageHeight,
                        x, y, totalCropWidth, totalCropHeight);
                break;
            case 270:
                inputData = rotate270(inputData, imageWidth, imageHeight);
                x = (imageHeight - totalCropWidth) / 2;
                y = (imageWidth - totalCropHeight) / 2;
                inputData = crop(inputData, imageHeight, imageWidth,
                        x, y, totalCropWidth, totalCropHeight);
                break;
            default:
                x = (imageWidth - totalCropWidth) / 2;
                y = (imageHeight - totalCropHeight) / 2;
                inputData = crop(inputData, imageWidth, imageHeight,
                        x, y, totalCropWidth, totalCropHeight);
                break;
        }

        return inputData;
    }

    public static void save(byte[] data, int width, int height, String name) {
        try {
            YuvImage image = new YuvImage(data, ImageFormat.NV21, width, height, null);
            String location = DeviceInfo.getAppContext().getFilesDir() + File.separator + name + ".jpg";
            File file = new File(location);
            FileOutputStream os = new FileOutputStream(file);
            // Quality 80, written to name.jpg in the app files directory; the stream is flushed
            // and closed after successful compression.
            if (image.compressToJpeg(new Rect(0, 0, width, height), 80, os)) {
                os.flush();
                os.close();
            }
        } catch (Exception e) {
            // Exceptions are printed and swallowed, so callers get no signal.
            e.printStackTrace();
        }
    }
}
