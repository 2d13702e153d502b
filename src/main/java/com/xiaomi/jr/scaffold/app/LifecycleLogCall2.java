/*
 * AspectJ around-closure that, when run, casts its four state entries (lifecycle, message,
 * options, join point) and passes them to MiFiAppLifecycleImpl.w_aroundBody2.
 */
package com.xiaomi.jr.scaffold.app;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class LifecycleLogCall2 extends AroundClosure {
    public LifecycleLogCall2(Object[] state) {
	super(state);
    }

    @Override
    public Object run(Object[] args) {
	Object[] state = this.state;
	MiFiAppLifecycleImpl.w_aroundBody2(
	    (MiFiAppLifecycleImpl)state[0],
	    (String)state[1],
	    (String[])state[2],
	    (JoinPoint)state[3]
	);
	return null;
    }
}
