package com.norlatix.bindcard.ui;

import com.xiaomi.jr.permission.GrantState;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Around-advice closure that routes back to BindCardInputCardNumberFragment.handleGrantResult.
 */
public class BindCardInputCardNumberCall extends AroundClosure {
    public BindCardInputCardNumberCall(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        // the woven call reads its arguments from the closure state, not from the run arguments
        Object[] state = this.state;
        // The state layout is fixed: two fragment references, then the grant states, then the join
        // point. The casts fail if the weaving that fills it changes.
        BindCardInputCardNumberFragment.handleGrantResult((BindCardInputCardNumberFragment) state[0], (BindCardInputCardNumberFragment) state[1], (GrantState[]) state[2], (JoinPoint) state[3]);
        return null;
    }
}
