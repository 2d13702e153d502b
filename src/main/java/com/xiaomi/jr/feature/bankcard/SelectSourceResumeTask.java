/*
 * AspectJ around closure that replays the resume join point by calling resumeAroundBody with the
 * arguments stored in its state array.
 */
package com.xiaomi.jr.feature.bankcard;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class SelectSourceResumeTask extends AroundClosure {
    public SelectSourceResumeTask(java.lang.Object[] vars) {
        super(vars);
    }

    @Override
    public Object run(java.lang.Object[] vars) {
        // The run argument is ignored. The state order (target, this, join point) must match how
        // the closure was built.
        Object[] state = this.state;
        BankCardSelectSourceActivity.resumeAroundBody((BankCardSelectSourceActivity) state[0],
                (BankCardSelectSourceActivity) state[1], (JoinPoint) state[2]);
        return null;
    }
}
