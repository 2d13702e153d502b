/*
 * Acts as an AspectJ around-advice closure: state holds the Identity target, the HybridRequest and
 * the JoinPoint, and run passes them to Identity.idCardVerify_aroundBody0, ignoring toProceed and
 * returning that method's result.
 */
package com.xiaomi.jr.feature.identity;

import com.xiaomi.jr.hybrid.HybridRequest;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class IdCardVerifyInvocation extends AroundClosure {
    public IdCardVerifyInvocation(Object[] vars) {
        super(vars);
    }

    @Override
    public Object run(Object[] toProceed) {
        Object[] vars = this.state;
        return Identity.idCardVerify_aroundBody0((Identity) vars[0], (HybridRequest) vars[1], (JoinPoint) vars[2]);
    }
}
