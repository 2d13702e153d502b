/*
 * AspectJ around-closure whose run takes the stored state (a WebFragmentAux instance, a string, a
 * string array and a join point), passes it to mifiLog_aroundBody0, and returns null.
 */
package com.xiaomi.jr.web;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebFragmentAuxCallA extends AroundClosure {

	public WebFragmentAuxCallA(Object[] state) {
		super(state);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = this.state;
		WebFragment.WebFragmentAux.mifiLog_aroundBody0((com.xiaomi.jr.web.WebFragment.WebFragmentAux)state[0], (java.lang.String)state[1], (java.lang.String[])state[2], (JoinPoint)state[3]);
		return null;
	}
}
