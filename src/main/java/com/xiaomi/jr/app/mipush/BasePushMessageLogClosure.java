/*
 * Runs the wrapped onItemClick body for an AspectJ around advice. It takes the activity from slot
 * 0 and the join point from slot 1 of the closure state, then passes both to the activity's static
 * body method.
 */
package com.xiaomi.jr.app.mipush;

import org.aspectj.lang.JoinPoint;

public class BasePushMessageLogClosure extends org.aspectj.runtime.internal.AroundClosure {
	public BasePushMessageLogClosure(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = this.state;
		BasePushMessageActivity ajc$this = (BasePushMessageActivity) state[0];

		JoinPoint ajc_tjp_0 = (JoinPoint) state[1];
		com.xiaomi.jr.app.mipush.BasePushMessageActivity.onItemClick_aroundBody0(ajc$this, ajc_tjp_0);
		return null;
	}
}
