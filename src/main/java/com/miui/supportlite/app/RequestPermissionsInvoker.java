/*
 * AspectJ around-closure whose run ignores its arguments, casts the four captured state entries
 * (action bar, String, String array, JoinPoint) and passes them to SupportActionBar.aroundBody,
 * returning null.
 */
package com.miui.supportlite.app;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RequestPermissionsInvoker extends AroundClosure {

    public RequestPermissionsInvoker(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        SupportActionBar.aroundBody((SupportActionBar) state[0], (String) state[1], (String[]) state[2], (JoinPoint) state[3]);
        return null;
    }
}
