package com.xiaomi.jr.account;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

// Around-advice closure that runs the advised AccountOperations body with its captured arguments.
public class AccountTaskC extends AroundClosure {

    public AccountTaskC(Object[]state) {
        super(state);
    }

    @Override
    public Object run(Object[]args) {
        // Slot order is fixed: target, first String, String array, join point; a cast fails if the
        // woven call packs them differently.
        AccountManager2.AccountOperations.aroundBody2((AccountManager2.AccountOperations) state[0],(String) state[1],(String[]) state[2],(JoinPoint) state[3]);
        return null;
    }

}
