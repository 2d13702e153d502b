package com.xiaomi.jr.account;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

// Around-advice closure that runs the advised AccountOperations body with its captured arguments.
public class AccountTaskA extends AroundClosure {

    public AccountTaskA(Object[]state) {
        super(state);
    }

    @Override
    public Object run(Object[]args) {
        // Slot order is fixed: target, first String, String array, join point; a mismatch throws
        // ClassCastException.
        AccountManager2.AccountOperations.aroundBody0((AccountManager2.AccountOperations) state[0],(String) state[1],(String[]) state[2],(JoinPoint) state[3]);
        return null;
    }

}
