package com.norlatix.wallet.api;

import k.b.b.c_2;
import k.b.c.b.a;

/**
 * Closure that passes its captured arguments to WalletUtils.logThrowableError.
 */
public class LogErrorTask extends a {


    /**
     * state order is fixed: message, throwable, string array, c_2. It must hold at least four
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
        WalletUtils.logThrowableError((String) state[0], (Throwable) state[1], (String[]) state[2],(c_2) state[3]);
        return null;
    }
}
