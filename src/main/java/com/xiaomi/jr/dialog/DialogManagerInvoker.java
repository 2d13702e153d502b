/*
 * Around-advice closure whose run passes its three stored slots (message, options, join point) to
 * DialogManager.logMessage and returns null.
 */
package com.xiaomi.jr.dialog;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DialogManagerInvoker extends AroundClosure {
    public DialogManagerInvoker(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        DialogManager.logMessage((String) state[0], (String[]) state[1], (JoinPoint) state[2]);
        return null;
    }
}
