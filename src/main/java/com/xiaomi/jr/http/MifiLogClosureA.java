/*
 * Around closure that unpacks its state as message, options and join point, passes them to
 * WebHttpManager.logDebug, and returns null.
 */
package com.xiaomi.jr.http;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MifiLogClosureA extends AroundClosure {
	
	public MifiLogClosureA (Object[] state) {
		super(state);
	}

	@Override
	public Object run (Object[] args) {
		Object[] state = this.state;
		WebHttpManager.logDebug(
			((String) (state[0])),
			((String[]) (state[1])),
			((JoinPoint) (state[2])));
		return null;
	}
}
