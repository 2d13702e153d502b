package com.xiaomi.jr.account;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

// Around-advice closure that runs the advised ServiceRequests body with its captured arguments.
public class AccountTaskD extends AroundClosure {

    public AccountTaskD(Object[]state) {
        super(state);
    }

    @Override
    public Object run(Object[]args) {
        // Slots are first String, String array, join point; there is no target because the advised
        // body is static.
        ServiceRequests.aroundBody0((String) state[0],(String[]) state[1],(JoinPoint) state[2]);
        return null;
    }

}
