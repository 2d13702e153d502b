/*
 * AspectJ around-closure whose run casts its four state entries to a WebHybridContext, a string, a
 * string array and a join point, calls logErrorCallAdvice, and returns null.
 */
package com.xiaomi.jr.web;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebHelperCallD extends AroundClosure {

	public WebHelperCallD(Object[] state) {
		super(state);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = this.state;
		WebHybridContext.logErrorCallAdvice((com.xiaomi.jr.web.WebHybridContext)state[0], (java.lang.String)state[1], (java.lang.String[])state[2], (JoinPoint)state[3]);
		return null;
	}
}
