/*
 * Runs a wrapped error-log call for an AspectJ around advice. It unpacks five state slots in order
 * (logger, message, throwable, string options, join point) and passes them to
 * MiPushLogger.logError, returning null.
 */
package com.xiaomi.jr.app.mipush;

public class PushErrorLogClosure extends org.aspectj.runtime.internal.AroundClosure {
	public PushErrorLogClosure(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = this.state;

		MiPushLogger logger = (MiPushLogger) state[0];

		java.lang.String msg = (java.lang.String) state[1];

		java.lang.Throwable t = (java.lang.Throwable) state[2];

		java.lang.String[] args0 = (java.lang.String[]) state[3];

		org.aspectj.lang.JoinPoint ajc_tjp_0 = (org.aspectj.lang.JoinPoint) state[4];
		MiPushLogger.logError(logger, msg, t, args0, ajc_tjp_0);
		return null;
	}
}
