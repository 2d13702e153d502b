/*
 * Around closure that unpacks its state as callback, message, options and join point, passes them
 * to MifiHttpCallback.logMessage, and returns null.
 */
package com.xiaomi.jr.http;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MifiHttpFailureLogClosure extends AroundClosure {
	
	public MifiHttpFailureLogClosure (Object[] state) {
		super(state);
	}

	@Override
	public Object run (Object[] args) {
		Object[] state = this.state;
		MifiHttpCallback.logMessage(
			((MifiHttpCallback) (state[0])),
			((String) (state[1])),
			((String[]) (state[2])),
			((JoinPoint) (state[3])));
		return null;
	}
}
