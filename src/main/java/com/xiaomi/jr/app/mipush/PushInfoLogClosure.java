/*
 * Runs a wrapped info-log call for an AspectJ around advice. It unpacks the logger, message,
 * string options and join point from state slots 0 to 3 and passes them to MiPushLogger.logInfo.
 */
package com.xiaomi.jr.app.mipush;

public class PushInfoLogClosure extends org.aspectj.runtime.internal.AroundClosure {
	public PushInfoLogClosure(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = this.state;

		MiPushLogger logger = (MiPushLogger) state[0];

		java.lang.String msg = (java.lang.String) state[1];

		java.lang.String[] args0 = (java.lang.String[]) state[2];

		org.aspectj.lang.JoinPoint ajc_tjp_0 = (org.aspectj.lang.JoinPoint) state[3];
		MiPushLogger.logInfo(logger, msg, args0, ajc_tjp_0);
		return null;
	}
}
