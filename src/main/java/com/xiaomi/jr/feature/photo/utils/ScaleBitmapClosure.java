/*
 * An AspectJ closure that lets advice reach Utils.scaleBitmapBody. Its state holds the boxed
 * width, the boxed height, the Bitmap and the JoinPoint, in the order Utils.scalePicture builds
 * them.
 */
package com.xiaomi.jr.feature.photo.utils;

import android.graphics.Bitmap;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ScaleBitmapClosure extends AroundClosure {
    public ScaleBitmapClosure(Object[] objects) {
        super(objects);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // The arguments passed to run are ignored, and the values are read back from state by
        // position.
        return Utils.scaleBitmapBody(Conversions.intValue(state[0]), Conversions.intValue(state[1]), (Bitmap) state[2], (JoinPoint) state[3]);
    }
}
