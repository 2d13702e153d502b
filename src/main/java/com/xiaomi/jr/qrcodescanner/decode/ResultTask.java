/*
 * Around closure that passes its stored CameraManager and join point to CameraManager.decode and,
 * unlike the logging closures, returns that call's result.
 */
package com.xiaomi.jr.qrcodescanner.decode;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ResultTask extends AroundClosure {
    public ResultTask(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] state) {
        Object[] stateArr = this.state;
        return CameraManager.decode((CameraManager) stateArr[0], (JoinPoint) stateArr[1]);
    }
}
