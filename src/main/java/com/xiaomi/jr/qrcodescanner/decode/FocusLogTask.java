/*
 * Around closure for AutoFocusListener's MifiLog.d call: run ignores its argument and passes the
 * constructor's array (listener, message, options, join point) to logFocusWarning.
 */
package com.xiaomi.jr.qrcodescanner.decode;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FocusLogTask extends AroundClosure {
    public FocusLogTask(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] state) {
        Object[] stateArr = this.state;
        AutoFocusListener.logFocusWarning((AutoFocusListener) stateArr[0], (String) stateArr[1], (String[]) stateArr[2], (JoinPoint) stateArr[3]);
        return null;
    }
}
