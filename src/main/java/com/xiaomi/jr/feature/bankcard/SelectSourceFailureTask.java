/*
 * AspectJ around closure that replays the failure join point by passing its stored state to
 * failureAroundBody.
 */
package com.xiaomi.jr.feature.bankcard;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class SelectSourceFailureTask extends AroundClosure {
    public SelectSourceFailureTask(java.lang.Object[] vars) {
        super(vars);
    }

    @Override
    public Object run(java.lang.Object[] vars) {
        // The run argument is ignored. The five state entries are cast by position: target,
        // message, throwable, string array and join point.
        Object[] state = this.state;
        BankCardSelectSourceActivity.failureAroundBody((BankCardSelectSourceActivity) state[0], (String) state[1],
                (Throwable) state[2], (String[]) state[3], (JoinPoint) state[4]);
        return null;
    }
}
