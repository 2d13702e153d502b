/*
 * Reasons a liveness detection run can fail, passed to listeners.
 */
package com.xiaomi.jr.facepp.liveness;

public enum  DetectionError {
    ACTIONBLEND,
    NOTVIDEO,
    TIMEOUT,
    MASK,
    ACTIONTOOFAST,
    FACE_MOVE_OUT,
    WRONG_ACTION
}
