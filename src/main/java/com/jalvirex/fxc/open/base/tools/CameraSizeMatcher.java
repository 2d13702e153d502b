/*
 * Chooses a picture size and a preview size for an Android Camera by matching its supported sizes
 * against the screen size reported by App. Each method copies the supported list, sorts it largest
 * pixel count first, then walks it. A size equal to the screen ends the search; otherwise sizes
 * whose orientation-adjusted aspect ratio is more than MAX_ASPECT_DISTORTION from the screen's
 * width/height ratio are removed, and the preview search also removes sizes below
 * MIN_PREVIEW_PIXELS. Without a match the largest remaining size is returned, else the camera's
 * current size.
 */
package com.jalvirex.fxc.open.base.tools;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class CameraSizeMatcher {
    
    private static final String TAG = "CameraSizeMatcher";
    
    public static int BEHIND_CAMERA = 0; // 后置摄像头 
    
    public static int FRONT_CAMERA = 1;// 前置摄像头 
    
    /**
     * Held only so each search can ask App for the current screen width and height.
     */
    private Context mContext;
    
    public CameraSizeMatcher(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * 确定最佳的摄像头分辨率
     * 
     * @param mCamera
     * @param direction
     * @return
     */
    public Camera.Size findBestPictureResolution(Camera mCamera, int direction) {
        // Sizes come from the live camera parameters, so mCamera must already be open; the current
        // picture size is kept as the fallback returned when filtering leaves nothing.
        Camera.Parameters cameraParameters = mCamera.getParameters();
        List<Camera.Size> realSupportedPreviewSizes = cameraParameters
                .getSupportedPictureSizes();
        Camera.Size backupSize = cameraParameters.getPictureSize();

        Log.d(TAG, "default picture resolution " + backupSize.width + "x" + backupSize.height);
        // Filtering works on a copy, so removals through the iterator never touch the list
        // returned by the parameters.
        List<Camera.Size> supportedPreviewSizes = new ArrayList<Camera.Size>(
                realSupportedPreviewSizes);

        // Orders sizes by width times height, largest first; equal pixel counts compare as 0 and
        // keep their original order because Collections.sort is stable.
        Collections.sort(supportedPreviewSizes, new Comparator<Camera.Size>() {
            public int compare(Camera.Size a, Camera.Size b) {
                int aPixels = a.height * a.width;
                int bPixels = b.height * b.width;
                if (bPixels < aPixels) {
                    return -1;
                }
                if (bPixels > aPixels) {
                    return 1;
                }
                return 0;
            }
            
        });
        
        
        Camera.Size szScreen = null;

        int width = App.getApp(mContext).getScreenWidth();
        int height = App.getApp(mContext).getScreenHeight();
        MyLogger.e("findBestPictureResolution screen:" + "width = " + width + "height = " + height);
        // Target ratio is screen width over height, e.g. a 1080x1920 screen gives 0.5625.
        double expectRatio = (double)App.getApp(mContext).getScreenWidth() / (double)App.getApp(mContext).getScreenHeight();
        
        for (Iterator<Camera.Size> it = supportedPreviewSizes.iterator(); it.hasNext();) {
            Camera.Size item = it.next();
            
            int realHeight = item.height;
            int realWidth = item.width;
            
            // check screen
            if (realWidth == width && realHeight == height) {
                szScreen = item;
                break;
            }

            // landscape candidates are flipped to match the screen orientation
            boolean isCandidatePortrait = direction == BEHIND_CAMERA ? realWidth > realHeight
                    : realWidth > realHeight;
            // For either direction a size wider than tall is swapped, so a 1920x1080 candidate
            // becomes 1080x1920 and is compared in the screen's orientation.
            int maybeFlippedWidth = isCandidatePortrait ? realHeight : realWidth;
            int maybeFlippedHeight = isCandidatePortrait ? realWidth
                    : realHeight;
            
            double aspectRatio = (double) maybeFlippedWidth
                    / (double) maybeFlippedHeight;
            // With a 0.5625 target, flipped 1080x1920 gives distortion 0 and stays, while 1280x960
            // flips to 960x1280, ratio 0.75, distortion 0.1875, which is above 0.15, so it is
            // removed.
            double distortion = Math.abs(aspectRatio - expectRatio);
            if (distortion > MAX_ASPECT_DISTORTION) {
                it.remove();
                continue;
            }
        }

        // An exact screen match wins outright; sizes after it in the list were never filtered
        // because the loop broke early.
        if (szScreen!=null) {
            return szScreen;
        }
        
        // Because the list is sorted descending, index 0 is the largest size that passed the
        // aspect check.
        if (!supportedPreviewSizes.isEmpty()) {
            Camera.Size largestPreview = supportedPreviewSizes.get(0);
            
            return largestPreview;
        }

        // If there is nothing at all suitable, return current picture size
        return backupSize;
    }
    
    /**
     * Maximum allowed absolute difference between a candidate's aspect ratio
     * and the screen's aspect ratio.
     */
    private static final double MAX_ASPECT_DISTORTION = 0.15;

    /**
     * Preview sizes with fewer pixels than this are skipped.
     */
    private static final int MIN_PREVIEW_PIXELS = 153600;
    
    /**
     * Same search as for pictures but over preview sizes, with an extra minimum-pixel filter and a
     * second exact-match test after flipping.
     */
    public Camera.Size findBestPreviewResolution(Camera mCamera, int direction) {
        Camera.Parameters cameraParameters = mCamera.getParameters();
        Camera.Size backupSize = cameraParameters.getPreviewSize();

        List<Camera.Size> realSupportedPreviewSizes = cameraParameters
                .getSupportedPreviewSizes();
        // With no supported list there is nothing to choose from, so the current preview size is
        // returned unchanged.
        if (realSupportedPreviewSizes == null) {
            return backupSize;
        }

        List<Camera.Size> supportedPreviewSizes = new ArrayList<Camera.Size>(
                realSupportedPreviewSizes);
        Collections.sort(supportedPreviewSizes, new Comparator<Camera.Size>() {
            public int compare(Camera.Size a, Camera.Size b) {
                int aPixels = a.height * a.width;
                int bPixels = b.height * b.width;
                if (bPixels < aPixels) {
                    return -1;
                }
                if (bPixels > aPixels) {
                    return 1;
                }
                return 0;
            }
        });

        // log the supported sizes
        StringBuilder previewResolutionSb = new StringBuilder();
        for (Camera.Size size : supportedPreviewSizes) {
            previewResolutionSb.append(size.width).append('x').append(
                    size.height).append(' ');
        }
        Log.v(TAG, "Supported preview resolutions: " + previewResolutionSb);
        
        // remove resolutions that are too small or whose aspect ratio
        // differs too much from the screen's
        Camera.Size szScreen = null;

        int width = App.getApp(mContext).getScreenWidth();
        int height = App.getApp(mContext).getScreenHeight();
        MyLogger.e("asos", "findBestPreviewResolution screen:" + "width = " + width + "height = " + height);
        double expectRatio = (double)App.getApp(mContext).getScreenWidth() / (double)App.getApp(mContext).getScreenHeight();
        
        for (Iterator<Camera.Size> it = supportedPreviewSizes.iterator(); it.hasNext();) {
            Camera.Size item = it.next();
            
            int realHeight = item.height;
            int realWidth = item.width;
            
            // check screen
            if (realWidth == width && realHeight == height) {
                szScreen = item;
                break;
            }

            // The pixel floor is checked before the ratio; 480x320 is exactly 153600 pixels and
            // survives, since the test is strictly less than.
            if (realWidth * realHeight < MIN_PREVIEW_PIXELS) {
                it.remove();
                continue;
            }
            // landscape candidates are flipped to match the screen orientation
            boolean isCandidatePortrait = direction == BEHIND_CAMERA ? realWidth > realHeight
                    : realWidth > realHeight;
            int maybeFlippedWidth = isCandidatePortrait ? realHeight : realWidth;
            int maybeFlippedHeight = isCandidatePortrait ? realWidth
                    : realHeight;
            
            double aspectRatio = (double) maybeFlippedWidth
                    / (double) maybeFlippedHeight;
            double distortion = Math.abs(aspectRatio - expectRatio);
            if (distortion > MAX_ASPECT_DISTORTION) {
                it.remove();
                continue;
            }

            // Oriented size equals the screen size exactly
            if (maybeFlippedWidth == App.getApp(mContext).getScreenWidth() && maybeFlippedHeight == App.getApp(mContext).getScreenHeight()) {
                // Here the flipped size equals the screen, so a landscape 1920x1080 preview
                // matches a 1080x1920 screen and ends the search.
                szScreen = item;
                break;
            }
        }
        if (szScreen!=null) {
            return szScreen;
        }

        // Largest survivor of both filters; if every size was removed, the current preview size
        // below is used.
        if (!supportedPreviewSizes.isEmpty()) {
            Camera.Size largestPreview = supportedPreviewSizes.get(0);
            
            return largestPreview;
        }

        // If there is nothing at all suitable, return current preview size
        return backupSize;
    }
}
