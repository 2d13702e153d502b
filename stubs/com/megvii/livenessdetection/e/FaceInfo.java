package com.megvii.livenessdetection.e;

import android.graphics.Rect;
import android.graphics.RectF;

/* Stand-in for the Megvii liveness SDK's face info of one frame, which is not served (no face is
 * ever detected without the SDK). Fields keep the SDK's letters as FaceFrameSource reads them:
 * a rect, b relative rect, c width, d distance, e pitch, f score, g height, h angle, i roll,
 * j yaw, k quality, l brightness, r/s face centre x/y, x/y left/right eye closed, z mouth open,
 * B face covered. */
public class FaceInfo {
    public Rect a;
    public RectF b;
    public float c;
    public float d;
    public float e;
    public float f;
    public float g;
    public float h;
    public float i;
    public float j;
    public float k;
    public float l;
    public float r;
    public float s;
    public float x;
    public float y;
    public float z;
    public boolean B;
}
