/*
 * AspectJ around-closure whose run casts its four state entries to a WebFragment, a string, a
 * string array and a join point, calls mifiLog_aroundBody0, and returns null.
 */
package com.xiaomi.jr.web;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebFragmentCallA extends AroundClosure {

	public WebFragmentCallA(Object[] state) {
		super(state);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = this.state;
		WebFragment.mifiLog_aroundBody0((com.xiaomi.jr.web.WebFragment)state[0], (java.lang.String)state[1], (java.lang.String[])state[2], (JoinPoint)state[3]);
		return null;
	}
}
