/*
 * AspectJ around-closure that, when run, passes its four captured state entries (delegate,
 * message, options, join point) to MiFiAppDelegate.logInfoBody and returns null.
 */
package com.xiaomi.jr.scaffold.app;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ClearUserDataLogCall extends AroundClosure {
    public ClearUserDataLogCall(Object[] state) {
	super(state);
    }

    @Override
    public Object run(Object[] args) {
	Object[] state = this.state;
	MiFiAppDelegate.logInfoBody(
	    (MiFiAppDelegate)state[0],
	    (String)state[1],
	    (String[])state[2],
	    (JoinPoint)state[3]
	);
	return null;
    }
}
