/*
 * AspectJ around closure that replays the start join point by calling startAroundBody with its
 * stored state array.
 */
package com.xiaomi.jr.feature.bankcard;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class SelectSourceStartTask extends AroundClosure {
    public SelectSourceStartTask(java.lang.Object[] vars) {
        super(vars);
    }

    @Override
    public Object run(java.lang.Object[] vars) {
        // The run argument is ignored. Entries are cast by position: target, string, string array
        // and join point. The return is null because nothing is produced.
        Object[] state = this.state;
        BankCardSelectSourceActivity.startAroundBody((BankCardSelectSourceActivity) state[0], (String) state[1],
                (String[]) state[2], (JoinPoint) state[3]);
        return null;
    }
}
