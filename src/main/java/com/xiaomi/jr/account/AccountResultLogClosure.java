/*
 * Holds a ResultNotifier.MessageLogger logging call as an AspectJ around-closure; run ignores its
 * arguments and casts state slots zero to three to holder, message, options and join point.
 */
package com.xiaomi.jr.account;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class AccountResultLogClosure extends AroundClosure {
    public AccountResultLogClosure(Object[] register) {
        super(register);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        ResultNotifier.MessageLogger.logBody((ResultNotifier.MessageLogger) state[0], (String) state[1], (String[]) state[2], (JoinPoint) state[3]);
        return null;
    }
}
