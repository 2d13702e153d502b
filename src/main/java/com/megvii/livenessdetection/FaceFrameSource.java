/*
 * Abstract base for a frame source: subclasses supply frame bytes, crops and dimensions, while
 * this class holds the current face info and a detection state. The three frame helpers all
 * delegate to getCroppedFrame, passing -1 as the angle, a null rect, or both. The deprecated
 * getters each read one field of the face info and return -1 or null when none is set.
 * mapFacePoint scales two of its values into a unit square through mapPoint, and isNormalized can
 * check the result.
 */
package com.megvii.livenessdetection;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import com.megvii.livenessdetection.e.FaceInfo;

public abstract class FaceFrameSource {

    public enum DetectionState {
        NONE,WAITINGNORMAL
    }

    /**
     * Starts as NONE; only setState changes it, and it accepts any value.
     */
    private DetectionState state=DetectionState.NONE;

    /**
     * Null means no face is held; hasFace, the deprecated getters and mapFacePoint test this
     * before reading any field.
     */
    protected FaceInfo faceInfo;
    public abstract int  getFrameCount();
    public abstract byte[] getFrameData(int index);
    public abstract byte[] getCroppedFrame(int quality, int angle, Rect rect);
    public abstract int  getFrameWidth();
    public abstract byte[] getFrameCropped(int quality, Rect rect);
    public abstract byte[] getPreviewData();

    public abstract byte[] getTemplate();
    public abstract byte[] getCropData(Rect rect);
    public abstract int  getFrameHeight();
    public abstract byte[] getFrameWithOptions(Rect rect, boolean flag, int quality,int angle, boolean flipped, boolean sizeIsOverride, int extra);
    public void setState(DetectionState detectionState) {
        this.state = detectionState;
    }

    public byte[] getFrame(int quality, Rect rect) {
        // Passes the same -1 angle as getFrameAt, so the two differ only in whether a rect is
        // given.
        return getCroppedFrame(quality, -1, rect);
    }

    public FaceInfo getFaceInfo() {
        return this.faceInfo;
    }

    @Deprecated
    public RectF getRectF() {
        FaceInfo faceInfo = this.faceInfo;
        if (faceInfo == null) {
            return null;
        }
        return faceInfo.b;
    }

    @Deprecated
    public float getRoll() {
        FaceInfo faceInfo = this.faceInfo;
        // Here and in each float getter below, -1.0f stands for no face held.
        return faceInfo == null ? -1.0f : faceInfo.i;
    }

    @Deprecated
    public synchronized Rect getRect() {
        // Returns null rather than -1 when no face is held, as getRectF does.
        if(this.faceInfo==null)
        return null;
        return this.faceInfo.a;
    }

    public DetectionState getState() {
        return this.state;
    }

    @Deprecated
    public float getPitch() {
        FaceInfo faceInfo = this.faceInfo;
        return faceInfo == null ? -1.0f : faceInfo.e;
    }

    @Deprecated
    public float getYaw() {
        FaceInfo faceInfo = this.faceInfo;
        return faceInfo == null ? -1.0f : faceInfo.j;
    }

    @Deprecated
    public float getScore() {
        FaceInfo faceInfo = this.faceInfo;
        return faceInfo == null ? -1.0f : faceInfo.f;
    }

    @Deprecated
    public float getBrightness() {
        FaceInfo faceInfo = this.faceInfo;
        return faceInfo == null ? -1.0f : faceInfo.l;
    }

    @Deprecated
    public float getDistance() {
        FaceInfo faceInfo = this.faceInfo;
        return faceInfo == null ? -1.0f : faceInfo.d;
    }

    @Deprecated
    public float getQuality() {
        FaceInfo faceInfo = this.faceInfo;
        return faceInfo == null ? -1.0f : faceInfo.k;
    }

    @Deprecated
    public float getAngle() {
        FaceInfo faceInfo = this.faceInfo;
        return faceInfo == null ? -1.0f : faceInfo.h;
    }

    @Deprecated
    public float getWidth() {
        FaceInfo faceInfo = this.faceInfo;
        return faceInfo == null ? -1.0f : faceInfo.c;
    }

    public boolean hasFace() {
        return this.faceInfo != null;
    }

    public byte[] getFrameRotated(int quality, int angle) {
        return getCroppedFrame(quality, angle, null);
    }

    public byte[] getFrameAt(int quality) {
        return getCroppedFrame(quality, -1, null);
    }

    /**
     * Each half of an axis is scaled by its own bound, so 0 always maps to the centre 0.5 even
     * with uneven bounds. A zero bound on the side taken yields an infinite or NaN coordinate.
     */
    public static PointF mapPoint(float valMinY, float valMaxY, float valMinX, float valMaxX, float pointY, float pointX) {
        PointF point=new PointF();
        // X is mirrored: with bounds ±0.22, pointX -0.11 gives (-0.11/-0.22)*0.5+0.5 = 0.75, while
        // +0.11 gives 0.25.
        point.x = ((pointX < 0.0f ? pointX / valMinX : (-pointX) / valMaxX) * 0.5f) + 0.5f;
        // Y is not mirrored: with bounds ±0.17, pointY -0.17 maps to 0, 0 to 0.5 and 0.17 to 1.
        // Values past a bound fall outside 0..1.
        point.y = ((pointY < 0.0f ? (-pointY) / valMinY : pointY / valMaxY) * 0.5f) + 0.5f;
        return point;
    }

    @Deprecated
    public float getHeight() {
        FaceInfo faceInfo = this.faceInfo;
        return faceInfo == null ? -1.0f : faceInfo.g;
    }

    public PointF mapFacePoint(float valMinY, float valMaxY, float valMinX, float valMaxX) {
        // Returns null with no face, and isNormalized would throw on that null.
        if (!hasFace()) {
            return null;
        }
        FaceInfo faceInfo = this.faceInfo;
        // Follows mapPoint's argument order, so the face info's s is the y value and r is the x
        // value.
        return mapPoint(valMinY, valMaxY, valMinX, valMaxX, faceInfo.s, faceInfo.r);
    }

    public PointF getFacePoint() {
        // Face values within ±0.17 on y and ±0.22 on x land inside the unit square.
        return mapFacePoint(-0.17f, 0.17f, -0.22f, 0.22f);
    }

    public static boolean isNormalized(PointF pointF) {
        // Bounds are inclusive, so a point mapped exactly onto an edge, 0 or 1, counts as
        // normalized.
        return pointF.x >= 0.0f && pointF.x <= 1.0f && pointF.y >= 0.0f && pointF.y <= 1.0f;
    }

}
