package com.jalvirex.fxc.open.base.tools;

import android.hardware.Camera;

/**
 * Receives the JPEG bytes of a picture taken by OpenPhotoView / OpenPhotoView2.
 */
public interface OpenJpegCallback {
    /**
     * data holds the encoded JPEG picture bytes; camera is the Camera that took them.
     */
    void onMyJpegCallback(byte[] data, Camera camera);
}
