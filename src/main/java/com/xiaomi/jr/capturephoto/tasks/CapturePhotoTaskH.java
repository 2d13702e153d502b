/*
 * AspectJ around-closure whose run unpacks its stored state (helper, message, options, join point)
 * by position, ignoring run's own argument, and calls PhotoCaptureHelper.logAroundBody8, then
 * returns null.
 */
package com.xiaomi.jr.capturephoto.tasks;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class CapturePhotoTaskH extends AroundClosure {
    public CapturePhotoTaskH(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] state) {
        PhotoCaptureHelper.logAroundBody8((PhotoCaptureHelper) this.state[0], (String) this.state[1], (String[]) this.state[2], (JoinPoint) this.state[3]);
        return null;
    }
}
