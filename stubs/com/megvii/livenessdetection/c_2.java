package com.megvii.livenessdetection;

import android.graphics.RectF;

import com.megvii.livenessdetection.e.FaceInfo;

import java.util.ArrayList;
import java.util.List;

/* Stand-in for the Megvii liveness SDK's (obfuscated) face quality checker, which is not served by
 * Maven Central. Judges the face of a frame from the face box it carries only: no face, a box
 * leaving the frame, a box too small or too large. */
public class c_2 {
    /** Quality problems, worst first. */
    public enum a {
        FACE_NOT_FOUND, FACE_POS_DEVIATED, FACE_NONINTEGRITY, FACE_TOO_DARK, FACE_TOO_BRIGHT,
        FACE_TOO_SMALL, FACE_TOO_LARGE, FACE_TOO_BLURRY, FACE_OUT_OF_RECT
    }

    /** The SDK's blur and brightness thresholds; the stand-in judges the face box only. */
    public c_2(float blurThreshold, float brightnessThreshold) {
    }

    /** The problems of the frame's face; an empty list when the face is fit for detection. */
    public List<a> a(FaceFrameSource frame) {
        List<a> result = new ArrayList<>();
        FaceInfo face = frame == null ? null : frame.getFaceInfo();
        if (face == null || face.b == null) {
            result.add(a.FACE_NOT_FOUND);
            return result;
        }
        RectF box = face.b;
        if (box.left < 0 || box.top < 0 || box.right > 1 || box.bottom > 1) {
            result.add(a.FACE_OUT_OF_RECT);
        }
        if (box.width() < 0.2f) {
            result.add(a.FACE_TOO_SMALL);
        } else if (box.width() > 0.9f) {
            result.add(a.FACE_TOO_LARGE);
        }
        return result;
    }
}
