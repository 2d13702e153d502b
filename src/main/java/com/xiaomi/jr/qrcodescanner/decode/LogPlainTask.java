/*
 * Around closure whose run unpacks the three-element array given at construction (message,
 * options, join point) into LogHelper.plain and returns null.
 */
package com.xiaomi.jr.qrcodescanner.decode;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class LogPlainTask extends AroundClosure {
    public LogPlainTask(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] state) {
        Object[] stateArr = this.state;
        LogHelper.plain((String) stateArr[0], (String[]) stateArr[1], (JoinPoint) stateArr[2]);
        return null;
    }
}
