/*
 * Picks a camera preview size in two passes. The first pass sorts the candidates so that the size
 * whose aspect ratio is nearest the screen's long-to-short ratio comes first. The second pass
 * takes, among sizes whose ratio exactly equals that leader's, the one whose area is nearest
 * 720×1280.
 */
package com.norlatix.camera;

import android.hardware.Camera;
import android.util.Log;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CameraUtils {
    private static final String TAG = "CameraUtils";

    private CameraUtils() {
    }

    /**
     * 选择长宽比最接近屏幕比例的预览尺寸，同比例中取面积最接近720*1280的
     */
    public static Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, int screenWidth, int screenHeight) {
        // Using long over short sides makes the ratio the same in portrait and landscape.
        int maxWidth = Math.max(screenWidth, screenHeight);
        int minWidth = Math.min(screenWidth, screenHeight);
        // A single candidate is returned unsorted. An empty list reaches sizes.get(0) below and
        // throws IndexOutOfBoundsException.
        if (sizes.size() == 1) {
            return sizes.get(0);
        }
        // Sorts the caller's list in place.
        Collections.sort(sizes, new Comparator<Camera.Size>() {
            @Override
            public int compare(Camera.Size size1, Camera.Size size2) {
                // 升序排序，比例最接近屏幕的排在最前
                // 这里只返回int，差值很小的也返回不了，所以要进行加权
                float diff1 = (float) size1.width / (float) size1.height - (float) maxWidth
                        / (float) minWidth;
                // 要计算abs()，差异只要大就应该靠后，不要分正负
                int weightedDiff1 = (int) (Math.abs(diff1) * (1000));
                // 左移16位，使比例差异优先于宽度；比例相同时宽度大的靠前
                int sortBasis1 = (weightedDiff1 << 16) - size1.width;
                float diff2 = (float) size2.width / (float) size2.height - (float) maxWidth
                        / (float) minWidth;
                int weightedDiff2 = (int) (Math.abs(diff2) * (1000));
                int sortBasis2 = (weightedDiff2 << 16) - size2.width;

                // For a 1080×1920 screen (ratio about 1.778), 1280×720 scores 0 and has basis
                // -1280. A 640×480 size scores 444 and has basis 444 × 65536 - 640 = 29,097,344,
                // so 1280×720 sorts first.
                return sortBasis1 - sortBasis2;
            }
        });

        Camera.Size resultSize = sizes.get(0);
        Log.d(TAG, "size0 width : " + resultSize.width + " ; heigth : " + resultSize.height);
        int minDeltaSize =
                (int) Math.abs((double) resultSize.width * resultSize.height - 720 * 1280);
        for (int i = 1; i < sizes.size(); i++) {
            Camera.Size nowSize = sizes.get(i);

            // Cross-multiplying compares ratios exactly without float rounding. For example,
            // 1920×1080 and 1280×720 match because 1920 × 720 = 1080 × 1280.
            if (nowSize.width * resultSize.height == nowSize.height * resultSize.width) {
                // The double cast keeps the area product from overflowing int before abs. For
                // example, 1920×1080 gives |2,073,600 - 921,600| = 1,152,000, while 1280×720 gives
                // 0 and is kept.
                int deltaSize = (int) Math.abs((double) nowSize.width * nowSize.height - 720 * 1280);
                if (deltaSize < minDeltaSize) {
                    resultSize = nowSize;
                    minDeltaSize = deltaSize;
                }
            }
        }
        Log.d(TAG, "resultSize width : " + resultSize.width + " ; heigth : " + resultSize.height);

        return resultSize;
    }
}
