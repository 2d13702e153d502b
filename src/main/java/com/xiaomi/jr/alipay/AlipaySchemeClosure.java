/*
 * AspectJ closure holding [Alipay, request, join point]; run ignores its argument and calls
 * getAlipaySchemeBody with that stored state.
 */
package com.xiaomi.jr.alipay;

import com.xiaomi.jr.hybrid.HybridRequest;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class AlipaySchemeClosure
        extends AroundClosure {

    public AlipaySchemeClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] state) {
        Object[] args = this.state;
        return Alipay.getAlipaySchemeBody((Alipay) args[0], (HybridRequest) args[1], (JoinPoint) args[2]);
    }

}
