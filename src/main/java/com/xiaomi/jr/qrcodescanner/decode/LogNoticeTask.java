/*
 * Around closure whose run casts its stored array to a LogHelper instance, message, options and
 * join point and passes them to LogHelper.notice, returning null.
 */
package com.xiaomi.jr.qrcodescanner.decode;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class LogNoticeTask extends AroundClosure {
    public LogNoticeTask(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] state) {
        Object[] stateArr = this.state;
        LogHelper.notice((LogHelper) stateArr[0], (String) stateArr[1], (String[]) stateArr[2], (JoinPoint) stateArr[3]);
        return null;
    }
}
