/*
 * AspectJ around-closure whose run ignores its arguments, passes the four captured state entries
 * to Activity.logMessage in order, and returns null.
 */
package com.miui.supportlite.app;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ActivityMethodInvoker extends AroundClosure {

    public ActivityMethodInvoker(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        Activity.logMessage((Activity) state[0], (String) state[1], (String[]) state[2], (JoinPoint) state[3]);
        return null;
    }
}
