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
        Object[]jobState=state;
        AccountManager2.AccountOperations.aroundBody0((AccountManager2.AccountOperations) jobState[0],(String) jobState[1],(String[]) jobState[2],(JoinPoint) jobState[3]);
        return null;
    }

}
