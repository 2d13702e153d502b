/*
 * Around-closure whose run casts its four state slots to the activity, a log message, an options
 * array and a JoinPoint, then calls IDCardVerifyActivity.secondLogCallBody and returns null.
 */
package com.xiaomi.jr.idcardverifier;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class IdCardVerifyStringCallB extends AroundClosure {

    public IdCardVerifyStringCallB(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        IDCardVerifyActivity.secondLogCallBody((IDCardVerifyActivity) state[0], (String) state[1], (String[]) state[2], (JoinPoint) state[3]);
        return null;
    }
}
