/*
 * Face actions a liveness check can prompt, track or report.
 */
package com.xiaomi.jr.facepp.liveness;

public enum  ActionType {
    NONE,
    BLINK,
    MOUTH,
    POS_YAW,
    POS_PITCH,
    POS_YAW_LEFT,
    POS_YAW_RIGHT,
    DONE,
    POS_PITCH_UP,
    POS_PITCH_DOWN,
    AIMLESS

}
