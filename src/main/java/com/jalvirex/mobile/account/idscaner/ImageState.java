/*
 * Holds one shared instance that carries captured image bytes and detected border corners between
 * screens. The setters store the given array references as they are, so every reader sees the same
 * arrays.
 */
package com.jalvirex.mobile.account.idscaner;

/**
 * 图片状态
 */
public class ImageState {

    private final static ImageState state = new ImageState();

    public static ImageState getImageState() {
        return state;
    }

    private int[] detectBorderCorners;

    private byte[] imageBytes;

    public int[] getDetectBorderCorners() {
        return detectBorderCorners;
    }

    public byte[] getImageBytes() {
        return imageBytes;
    }

    public void setDetectBorderCorners(int[] detectBorderCorners) {
        this.detectBorderCorners = detectBorderCorners;
    }

    public void setImageBytes(byte[] imageBytes) {
        this.imageBytes = imageBytes;
    }
}
