/*
 * AspectJ around-closure whose run ignores its argument and passes the stored message, options and
 * join point, in that order, to GslbLogger.logSecondMessage.
 */
package com.xiaomi.jr.http.gslb;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class SecondCallClosure extends AroundClosure {
    public SecondCallClosure(Object[] objArr) {
        super(objArr);
    }

    @Override
    public Object run(Object[] objArr) {
        objArr = this.state;
        GslbLogger.logSecondMessage((String) objArr[0], (String[]) objArr[1], (JoinPoint) objArr[2]);
        return null;
    }
}
