/*
 * Forwards a captured call: `run` unpacks the four-slot state array into typed arguments and
 * passes them to `BindFingerprintFragment.requestPermsAroundBody`.
 */
package com.norlatix.fingerprint.ui;

import com.xiaomi.jr.permission.GrantState;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Around-advice closure that runs the original body of BindFingerprintFragment's
 * grant-state handler.
 */
public class BindFingerprintAction extends AroundClosure {
    public BindFingerprintAction(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // Slot order is fixed: two fragment references, then the GrantState array, then the
        // JoinPoint; a state array built in any other order fails the casts.
        BindFingerprintFragment.requestPermsAroundBody((BindFingerprintFragment) state[0],
                (BindFingerprintFragment) state[1], (GrantState[]) state[2], (JoinPoint) state[3]);
        // The wrapped body returns nothing, so null is the only result.
        return null;
    }
}
