/*
 * Runs AccountProvider's warning log call on behalf of the logging aspect, which receives this
 * closure and decides when to proceed with it.
 */
package com.xiaomi.jr.scaffold.account;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

// Around-closure that performs the woven MifiLog.w call of AccountProvider.
public class AccountClearWarnClosure extends AroundClosure {
    public AccountClearWarnClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // State holds message, options and join point at indices 0 to 2, matching the array built
        // in clearAccountIfSystemChanged; null is returned because the logged call is void.
        AccountProvider.logWarn((String) state[0], (String[]) state[1], (JoinPoint) state[2]);
        return null;
    }
}
