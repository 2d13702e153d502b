/*
 * Around closure that unpacks its state as cookie jar, message, options and join point, passes
 * them to AccountCookieJar.logOtherMessage, and returns null.
 */
package com.xiaomi.jr.http;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class MifiLogClosureC extends AroundClosure {
	
	public MifiLogClosureC (Object[] state) {
		super(state);
	}

	@Override
	public Object run (Object[] args) {
		Object[] state = this.state;
		AccountCookieJar.logOtherMessage(
			((AccountCookieJar) (state[0])),
			((String) (state[1])),
			((String[]) (state[2])),
			((JoinPoint) (state[3])));
		return null;
	}
}
