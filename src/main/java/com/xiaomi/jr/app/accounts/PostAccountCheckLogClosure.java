/*
 * Closure that the log aspect runs for the account-comparison log in shouldCheckAccount. run reads
 * message, options and join point from state indexes 0 to 2 and calls AccountCheck.logAfterCall.
 */
package com.xiaomi.jr.app.accounts;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PostAccountCheckLogClosure extends AroundClosure {
    @Override
    public Object run(Object[] paramVarArgs) {
        Object[] state = this.state;
        AccountCheck.logAfterCall((String) state[0], (String[]) state[1], (JoinPoint) state[2]);
        return null;
    }

    public PostAccountCheckLogClosure(Object[] objects) {
        super(objects);
    }
}
