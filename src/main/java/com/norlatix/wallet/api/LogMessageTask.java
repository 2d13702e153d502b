package com.norlatix.wallet.api;

import k.b.b.c_2;
import k.b.c.b.a;

/**
 * Closure that passes its captured arguments to WalletUtils.logMessage.
 */
public class LogMessageTask extends a {


    /**
     * state holds three entries: message, string array, c_2. There is no throwable slot.
     */
    public LogMessageTask(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // Casts follow the state order, and a mismatch throws ClassCastException. args is ignored.
        WalletUtils.logMessage((String) state[0], (String[]) state[1],(c_2) state[2]);
        return null;
    }
}
