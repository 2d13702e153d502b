/*
 * Holds a logging call as an AspectJ around-closure, so the call can be run later from its saved
 * state array.
 */
package com.xiaomi.jr.account;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class AccountLogClosure extends AroundClosure {
    public AccountLogClosure(Object[] register) {
        super(register);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // The state must be in the order holder, message, options array, join point, or the casts
        // fail; the args passed to run are ignored.
        LogMessageHolder.logBody((LogMessageHolder) state[0], (String) state[1], (String[]) state[2], (JoinPoint) state[3]);
        return null;
    }
}
