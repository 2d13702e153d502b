package com.norlatix.wallet.api;

import k.b.b.c_2;
import k.b.c.b.a;

/**
 * Closure that passes its captured arguments to WalletUtils.logThrowableDebug.
 */
public class LogWarningTask extends a {


    /**
     * state order is fixed: message, throwable, string array, c_2. It must hold at least four
     * entries.
     */
    public LogWarningTask(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // Casts follow the state order. A wrong type or order fails with ClassCastException. args
        // is ignored.
        WalletUtils.logThrowableDebug((String) state[0], (Throwable) state[1], (String[]) state[2],(c_2) state[3]);
        return null;
    }
}
