/*
 * Around-closure holding four captured values; run casts them back to two IDCardVerifyActivity
 * objects, a d.c.b.d.a.a_2 and a JoinPoint, and passes them to IDCardVerifyActivity.fifthCallBody.
 */
package com.xiaomi.jr.idcardverifier;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class IdCardVerifyActivityCallE extends AroundClosure {

    public IdCardVerifyActivityCallE(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        IDCardVerifyActivity.fifthCallBody((IDCardVerifyActivity) state[0], (IDCardVerifyActivity) state[1], (d.c.b.d.a.a_2) state[2], (JoinPoint) state[3]);
        return null;
    }
}
