/*
 * Closure that the log aspect runs for the entry-URL log in handleEntryUrl. run reads message,
 * options and join point from state indexes 0 to 2 and calls AccountCheck.logBeforeCall.
 */
package com.xiaomi.jr.app.accounts;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PreAccountCheckLogClosure extends AroundClosure {
    @Override
    public Object run(Object[] paramVarArgs) {
        Object[] state = this.state;
        AccountCheck.logBeforeCall((String) state[0], (String[]) state[1], (JoinPoint) state[2]);
        return null;
    }

    public PreAccountCheckLogClosure(Object[] objects) {
        super(objects);
    }
}
