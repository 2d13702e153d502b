/*
 * AspectJ around-closure whose run takes the stored state (an EvaluateJsRunnable, a string, a
 * string array and a join point), passes it to that runnable's static logErrorAdvice, and returns
 * null.
 */
package com.xiaomi.jr.web;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebHelperCallbackCall extends AroundClosure {

	public WebHelperCallbackCall(Object[] state) {
		super(state);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = this.state;
		WebHybridContext.EvaluateJsRunnable.logErrorAdvice((com.xiaomi.jr.web.WebHybridContext.EvaluateJsRunnable)state[0], (java.lang.String)state[1], (java.lang.String[])state[2], (JoinPoint)state[3]);
		return null;
	}
}
