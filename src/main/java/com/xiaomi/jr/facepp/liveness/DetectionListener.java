/*
 * Callbacks receiving per-frame face data, a failure reason, or completion.
 */
package com.xiaomi.jr.facepp.liveness;

public interface DetectionListener {
    void onFrame(long timestamp, FaceData face);

    void onError(DetectionError error);

    void onComplete();
}
