/*
 * AspectJ around-closure whose run unpacks its captured state and calls
 * MiFinanceActivity.trimMemoryAspect, returning null.
 */
package com.xiaomi.jr.app;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MiFinanceTrimMemoryClosure extends AroundClosure {

	public MiFinanceTrimMemoryClosure(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) throws Throwable {
		Object[] state = this.state;
		// The level arrives boxed as an Object in slot 1, so Conversions.intValue turns it back
		// into an int; the join point sits in slot 2.
		MiFinanceActivity.trimMemoryAspect((MiFinanceActivity)state[0], Conversions.intValue(state[1]), (JoinPoint)state[2]);
		return null;
	}
}
