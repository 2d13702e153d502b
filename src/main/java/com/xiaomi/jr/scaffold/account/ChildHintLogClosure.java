/*
 * Runs the "dialog is showing" debug log of ChildAccountDialogHelper on behalf of the logging
 * aspect, which decides when to proceed.
 */
package com.xiaomi.jr.scaffold.account;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

// Around-closure that performs the woven "dialog is showing" MifiLog.d call.
public class ChildHintLogClosure extends AroundClosure {
    public ChildHintLogClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // State holds message, options and join point at indices 0 to 2, as built in
        // showChildAccountDialog; null is returned because the log call is void.
        ChildAccountDialogHelper.logChildHintDebug((String) state[0], (String[]) state[1], (JoinPoint) state[2]);
        return null;
    }
}
