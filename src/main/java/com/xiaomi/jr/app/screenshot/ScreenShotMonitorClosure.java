/*
 * Carries the message, options and join point so that MifiLogAspect's around advice can run
 * ScreenShotMonitor's MifiLog.d call.
 */
package com.xiaomi.jr.app.screenshot;

import org.aspectj.runtime.internal.AroundClosure;

public class ScreenShotMonitorClosure extends AroundClosure {

	public ScreenShotMonitorClosure(Object[] state) {
		super(state);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = this.state;
		// The slots follow the array built in ScreenShotMonitor's listener.
		ScreenShotMonitor.logMessage((java.lang.String) state[0], (java.lang.String[]) state[1], (org.aspectj.lang.JoinPoint) state[2]);
		return null;
	}
}
