/*
 * Enumerates four flip directions, each tied to an integer code from 1 to 4 that fromValue maps
 * back to its constant.
 */
package com.syvonix.lib.applet.media.video.flip;

/**
 * Describe in which direction the view will be flipped.
 * 用来描述翻转的方向
 */
public enum FlipDirection {
    RIGHT_LEFT(1),

    LEFT_RIGHT(2),

    UP_DOWN(3),

    DOWN_UP(4);

    public int value;

    FlipDirection(int value) {
        this.value = value;
    }

    public static FlipDirection fromValue(int value) {
        switch (value) {
            case 1:
                return RIGHT_LEFT;
            case 2:
                return LEFT_RIGHT;
            case 3:
                return UP_DOWN;
            case 4:
                return DOWN_UP;
            // Any other code, such as 0 or 5, falls back to RIGHT_LEFT instead of failing.
            default:
                return RIGHT_LEFT;
        }
    }
}
