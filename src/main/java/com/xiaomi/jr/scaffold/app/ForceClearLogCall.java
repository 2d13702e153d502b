/*
 * AspectJ around-closure whose run unpacks the controller, message, options and join point from
 * its state and passes them to MiFiAppControllerImpl.forceClearAllCacheBody.
 */
package com.xiaomi.jr.scaffold.app;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ForceClearLogCall extends AroundClosure {
    public ForceClearLogCall(Object[] state) {
	super(state);
    }

    @Override
    public Object run(Object[] args) {
	Object[] state = this.state;
	MiFiAppControllerImpl.forceClearAllCacheBody(
	    (MiFiAppControllerImpl)state[0],
	    (String)state[1],
	    (String[])state[2],
	    (JoinPoint)state[3]
	);
	return null;
    }
}
