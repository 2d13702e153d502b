/*
 * AspectJ around-closure whose run casts its captured state and hands it to
 * MiFinanceActivity.logInfoTertiary, ignoring the arguments passed to run.
 */
package com.xiaomi.jr.app;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MiFinanceLogInfoAltClosure extends AroundClosure {

	public MiFinanceLogInfoAltClosure(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = this.state;
		// Slots must hold activity, string, string array and join point in this order.
		MiFinanceActivity.logInfoTertiary((MiFinanceActivity)state[0], (String)state[1], (String[])state[2], (JoinPoint)state[3]);
		return null;
	}
}
