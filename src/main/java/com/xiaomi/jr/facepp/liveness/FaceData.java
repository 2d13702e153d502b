/*
 * Holds one detected face's bounds, confidence score and image bytes.
 */
package com.xiaomi.jr.facepp.liveness;

import android.graphics.Rect;

public class FaceData {
    public Rect faceRect = new Rect();
    public float confidence;
    public byte[] imageData;

    public FaceData() {
    }

    public void clear() {
        confidence = 0;
        faceRect.setEmpty();
        imageData = null;
    }

    @Override
    public FaceData clone() {
        FaceData faceData = new FaceData();
        faceData.confidence = confidence;
        // The rectangle is copied but the imageData array is shared, so both instances see changes
        // to its bytes.
        faceData.faceRect = new Rect(faceRect);
        faceData.imageData = imageData;
        return faceData;
    }
}
