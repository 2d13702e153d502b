package com.norlatix.wallet.api;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Closure that passes its captured arguments to WalletUtils.logMessage.
 */
public class LogMessageTask extends AroundClosure {


    /**
     * state holds three entries: message, string array, JoinPoint. There is no throwable slot.
     */
    public LogMessageTask(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // Casts follow the state order, and a mismatch throws ClassCastException. args is ignored.
        WalletUtils.logMessage((String) state[0], (String[]) state[1],(JoinPoint) state[2]);
        return null;
    }
}
