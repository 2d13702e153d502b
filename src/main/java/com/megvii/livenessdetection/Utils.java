/*
 * Non-instantiable holder with nothing but its private constructor.
 */
package com.megvii.livenessdetection;

public final class Utils {
    private Utils() {
    }
}
