package com.norlatix.wallet.api;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Closure that passes its captured arguments to WalletUtils.logThrowableError.
 */
public class LogErrorTask extends AroundClosure {


    /**
     * state order is fixed: message, throwable, string array, JoinPoint. It must hold at least four
     * entries.
     */
    public LogErrorTask(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // Casts follow the state order. A wrong type or order fails here with ClassCastException.
        // args is ignored.
        WalletUtils.logThrowableError((String) state[0], (Throwable) state[1], (String[]) state[2],(JoinPoint) state[3]);
        return null;
    }
}
