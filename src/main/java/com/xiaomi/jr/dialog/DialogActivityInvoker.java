/*
 * Around-advice closure whose run passes its four stored slots (activity, message, options, join
 * point) to DialogActivity.logMessage, ignoring its own arguments and returning null.
 */
package com.xiaomi.jr.dialog;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DialogActivityInvoker extends AroundClosure {
    public DialogActivityInvoker(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        DialogActivity.logMessage((DialogActivity) state[0], (String) state[1], (String[]) state[2], (JoinPoint) state[3]);
        return null;
    }
}
