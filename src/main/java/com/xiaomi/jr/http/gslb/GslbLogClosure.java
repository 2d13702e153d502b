/*
 * Around-closure that Gslb.fetch hands to MifiLogAspect; run passes the stored message, options
 * and join point to Gslb.logMessage.
 */
package com.xiaomi.jr.http.gslb;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class GslbLogClosure extends AroundClosure {
    public GslbLogClosure(Object[] objArr) {
        super(objArr);
    }

    @Override
    public Object run(Object[] objArr) {
        objArr = this.state;
        Gslb.logMessage((String) objArr[0], (String[]) objArr[1], (JoinPoint) objArr[2]);
        return null;
    }
}
