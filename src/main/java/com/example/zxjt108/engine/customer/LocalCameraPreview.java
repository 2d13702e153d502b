/*
 * A ViewGroup that lays every child at its top-left corner, sized to the largest box with the
 * local video's aspect ratio that fits its bounds. The ratio comes from AnyChat SDK options, with
 * width and height swapped in portrait.
 */
package com.example.zxjt108.engine.customer;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.bairuitech.anychat.AnyChatCoreSDK;

/**
 * 功能描述： 固定比例的容器类
 * 详细描述： 显示本地的视频；
 */
public class LocalCameraPreview extends ViewGroup {
    private final Context mContext;

    public LocalCameraPreview(Context context) {
        this(context, null);
    }

    public LocalCameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    private boolean isPortraitMode() {
        // Only ORIENTATION_PORTRAIT counts as portrait; landscape and undefined orientations both
        // return false.
        int isPortrait = mContext.getResources().getConfiguration().orientation;
        if(isPortrait == Configuration.ORIENTATION_LANDSCAPE) {
            return false;
        } else if(isPortrait == Configuration.ORIENTATION_PORTRAIT) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // 38/39：本地视频宽度/高度的SDK选项
        int width = AnyChatCoreSDK.GetSDKOptionInt(38);
        int height = AnyChatCoreSDK.GetSDKOptionInt(39) + 100;//高度调节特殊点

        /*
         *设置本地的视频显示，以及支持设置视频按比例显示；
        * */
        if(isPortraitMode()) {//若是竖屏的时候，高宽互换
            int temp = height;
            height = width;
            width = temp;
        }
        int previewWidth = r - l;
        int previewHeight = b - t;
        float sizeRatio = ((float)width) / height;
        float previewRatio = previewWidth / (float) previewHeight;
        // If the preview is relatively wider than the video, its width is cut to height × ratio;
        // otherwise its height is cut to width ÷ ratio. For example, SDK values 640 and 380 give
        // 640x480, which portrait swaps to 480x640 (ratio 0.75). A 1080x1920 preview (ratio
        // 0.5625) then keeps width 1080 and gets height 1440.
        if (Float.compare(previewRatio, sizeRatio) >= 0) {
            previewWidth = (int) (previewHeight * sizeRatio);
        } else {
            previewHeight = (int) (previewWidth / sizeRatio);
        }
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);
            // Each child gets the same box anchored at (0,0), so any leftover space lies to the
            // right or below.
            child.layout(0, 0, previewWidth, previewHeight);
        }
    }


}
