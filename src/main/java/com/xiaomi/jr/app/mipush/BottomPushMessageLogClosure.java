/*
 * Runs a wrapped log call for an AspectJ around advice. It unpacks four state slots in order
 * (activity, text, string options, join point) and passes them to logPushWarning. It returns null
 * because the wrapped call is void.
 */
package com.xiaomi.jr.app.mipush;

public class BottomPushMessageLogClosure extends org.aspectj.runtime.internal.AroundClosure {
	public BottomPushMessageLogClosure(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = this.state;
		BottomPushMessageActivity ajc$this = (BottomPushMessageActivity) state[0];

		java.lang.String text = (java.lang.String) state[1];

		java.lang.String[] args0 = (java.lang.String[]) state[2];

		org.aspectj.lang.JoinPoint ajc_tjp_0 = (org.aspectj.lang.JoinPoint) state[3];
		BottomPushMessageActivity.logPushWarning(ajc$this, text, args0, ajc_tjp_0);
		return null;
	}
}
